/*
 * Runs a tile-based action adventure on a fixed 176 by 182 canvas. A single worker thread loops
 * forever: it applies any requested state change, installs the soft-key commands for that state,
 * then updates and draws the state into an off-screen back buffer that paint copies to the screen.
 * Key and command handlers on the UI thread never switch screens themselves; they set prevState
 * and nextState, and applyStateChange performs the switch on the worker thread, loading and
 * freeing images through enterState and leaveState. In play, each frame reads the pending key,
 * updates the hero, enemies, bullets, shots and scenery, scrolls the map through a map-only
 * buffer, draws the actors sorted by y, then resolves collisions and any queued story id. Doors,
 * story triggers and item triggers are table driven, matching map id, floor, tile and facing, and
 * progress is written to a record store at every door and when leaving through the game menu.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements Runnable for the game thread started in the constructor and CommandListener for the
 * soft keys; as a Canvas it only paints what that thread has already drawn into backBuffer.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {

	//Event table parameters:
	//0,map id;1,floor;2,x;3,y;
	//4,facing (4 = any);5,target map id;6,target floor;7,target x;8,target y;9,required flag (-1 = none);
	private static final byte[][] eventTable = {
		{0,0,4,28,0,1,0,4,9,-1},
		{0,0,4,28,0,1,0,5,9,-1},
		{1,0,4,10,2,0,0,4,29,-1},
		{1,0,5,10,2,0,0,4,29,-1},
		{0,0,15,10,0,2,0,6,23,-1},
		{0,0,18,10,0,2,0,7,23,-1},
		{0,0,21,10,0,2,0,8,23,-1},
		{2,0,6,24,2,0,0,15,11,-1},
		{2,0,7,24,2,0,0,18,11,-1},
		{2,0,8,24,2,0,0,21,11,-1},
		{0,0,48,5,0,3,0,5,21,-1},
		{0,0,48,5,0,3,0,6,21,-1},
		{3,0,5,22,2,0,0,48,6,-1},
		{3,0,6,22,2,0,0,48,6,-1},
		{0,0,31,31,0,4,0,5,21,-1},
		{0,0,34,31,0,4,0,6,21,-1},
		{4,0,5,22,2,0,0,31,32,-1},
		{4,0,6,22,2,0,0,34,32,-1},
		{0,0,48,39,0,5,0,5,9,-1},
		{0,0,48,39,0,5,0,6,9,-1},
		{5,0,5,10,2,0,0,48,40,-1},
		{5,0,6,10,2,0,0,48,40,-1},
		{2,8,8,2,0,6,0,5,9,41},
		{2,8,9,2,0,6,0,6,9,41},
		{6,0,5,10,2,2,8,8,3,41},
		{6,0,6,10,2,2,8,9,3,41},
		{2,0,3,18,3,2,1,7,8,-1},
		{2,0,3,19,3,2,1,7,9,-1},
		{2,1,8,7,1,2,0,4,18,-1},
		{2,1,8,8,1,2,0,4,18,-1},
		{2,1,8,9,1,2,0,4,19,-1},
		{2,1,3,8,3,2,5,7,8,10},
		{2,1,3,9,3,2,5,7,9,10},
		{2,5,8,7,1,2,1,4,8,-1},
		{2,5,8,8,1,2,1,4,8,-1},
		{2,5,8,9,1,2,1,4,9,-1},
		{2,1,1,2,0,2,2,5,9,39},
		{2,1,2,2,0,2,2,6,9,39},
		{2,2,5,10,2,2,1,1,3,-1},
		{2,2,6,10,2,2,1,2,3,-1},
		{2,1,8,2,0,2,4,5,9,-1},
		{2,1,9,2,0,2,4,6,9,-1},
		{2,4,5,10,2,2,1,8,3,-1},
		{2,4,6,10,2,2,1,9,3,-1},
		{2,2,7,2,0,2,3,7,9,11},
		{2,2,8,2,0,2,3,8,9,11},
		{2,3,3,5,4,2,0,7,12,12},
		{2,3,4,5,4,2,0,8,12,12},
		{2,5,4,2,0,2,6,5,9,-1},
		{2,5,5,2,0,2,6,6,9,-1},
		{2,6,5,10,2,2,5,4,3,-1},
		{2,6,6,10,2,2,5,5,3,-1},
		{2,5,8,2,0,2,7,5,9,-1},
		{2,5,9,2,0,2,7,6,9,-1},
		{2,7,5,10,2,2,5,8,3,-1},
		{2,7,6,10,2,2,5,9,3,-1},
		{2,5,1,2,0,2,8,5,9,-1},
		{2,5,2,2,0,2,8,6,9,-1},
		{2,8,5,10,2,2,5,1,3,-1},
		{2,8,6,10,2,2,5,2,3,-1},
		{3,0,1,14,3,3,1,8,4,-1},
		{3,0,1,15,3,3,1,8,5,-1},
		{3,1,9,4,1,3,0,2,14,-1},
		{3,1,9,5,1,3,0,2,15,-1},
		{3,0,9,6,1,3,2,2,2,-1},
		{3,0,9,7,1,3,2,2,3,-1},
		{3,2,1,2,3,3,0,8,6,-1},
		{3,2,1,3,3,3,0,8,7,-1},
		{3,0,4,4,0,3,4,5,9,40},
		{3,0,5,4,0,3,4,6,9,40},
		{3,4,5,10,2,3,0,4,5,-1},
		{3,4,6,10,2,3,0,5,5,-1},
		{3,2,20,16,1,3,3,2,3,-1},
		{3,2,20,17,1,3,3,2,4,-1},
		{3,3,1,3,3,3,2,19,16,-1},
		{3,3,1,4,3,3,2,19,17,-1},
		{3,4,2,2,0,3,5,5,9,-1},
		{3,4,3,2,0,3,5,6,9,-1},
		{3,5,5,10,2,3,4,2,3,-1},
		{3,5,6,10,2,3,4,3,3,-1},
		{3,4,5,2,0,3,6,5,9,37},
		{3,4,6,2,0,3,6,6,9,37},
		{3,6,5,10,2,3,4,5,3,37},
		{3,6,6,10,2,3,4,6,3,37},
		{3,4,8,2,0,3,7,5,9,-1},
		{3,4,9,2,0,3,7,6,9,-1},
		{3,7,5,10,2,3,4,8,3,-1},
		{3,7,6,10,2,3,4,9,3,-1},
		{4,0,1,13,3,4,2,8,7,-1},
		{4,0,1,14,3,4,2,8,8,-1},
		{4,2,9,7,1,4,0,2,13,-1},
		{4,2,9,8,1,4,0,2,14,-1},
		{4,0,9,17,1,4,3,2,7,-1},
		{4,0,9,18,1,4,3,2,8,-1},
		{4,3,1,7,3,4,0,8,17,-1},
		{4,3,1,8,3,4,0,8,18,-1},
		{4,0,9,9,1,4,1,2,7,-1},
		{4,0,9,10,1,4,1,2,8,-1},
		{4,1,1,7,3,4,0,8,9,-1},
		{4,1,1,8,3,4,0,8,10,-1},
		{4,0,2,3,0,4,4,2,18,-1},
		{4,0,3,3,0,4,4,3,18,-1},
		{4,4,2,19,2,4,0,2,4,-1},
		{4,4,3,19,2,4,0,3,4,-1},
		{4,4,1,14,3,4,6,8,7,-1},
		{4,4,1,15,3,4,6,8,8,-1},
		{4,6,9,7,1,4,4,2,14,-1},
		{4,6,9,8,1,4,4,2,15,-1},
		{4,4,9,10,1,4,7,2,7,-1},
		{4,4,9,11,1,4,7,2,8,-1},
		{4,7,1,7,3,4,4,8,10,-1},
		{4,7,1,8,3,4,4,8,11,-1},
		{4,4,9,18,1,4,5,2,7,-1},
		{4,4,9,19,1,4,5,2,8,-1},
		{4,5,1,7,3,4,4,8,18,-1},
		{4,5,1,8,3,4,4,8,19,-1},
		{5,0,2,6,3,5,2,6,3,71},
		{5,0,2,7,3,5,2,6,3,71},
		{5,2,6,2,0,5,0,3,6,-1},
		{5,2,53,45,1,5,1,2,3,-1},
		{5,2,53,46,1,5,1,2,4,-1},
		{5,1,1,3,3,5,2,52,45,-1},
		{5,1,1,4,3,5,2,52,46,-1},
	};
	
	//Place name table parameters:
	//0,map id
	private static final String[][] locationNames = {
		{"小镇"},//0
		{"酒吧"},//1
		{"教堂大厅","教堂2层","教堂201","教堂202","教堂203","教堂3层","教堂301","教堂302","钟楼"},//2
		{"警察局走廊","接待室","办公大厅","警长办公室","牢房","囚室左","囚室中","囚室右"},//3
		{"一层走廊","医院病房","医院病房","医院病房","二层走廊","医院档案室","医院病房","医院病房"},//4
		{"主人房间","迷宫房间","地下迷宫"},//5
		{"钟楼房间"},//6
	};
	
	//屏幕下方状态栏高度
	private static final int STATUS_BAR_HEIGHT=51;
	//文字页面每页行数
	private static final int MSG_LINE_COUNT=4;
	
	/**
	 * Owner MIDlet, used only to exit and to open the download page from the commands.
	 */
	private MainMid midlet;
	/**
	 * The commands are swapped in sets by setCommands, and the set on screen is recorded in
	 * commandState, so a command must be removed under the same set number it was added under.
	 */
	private Command selectCommand=new Command("选择",Command.SCREEN,1);
	private Command backCommand=new Command("返回",Command.SCREEN,1);
	private Command menuCommand=new Command("菜单",Command.SCREEN,1);
	private Command useCommand=new Command("使用",Command.SCREEN,1);
	private Command skipCommand=new Command("跳过",Command.SCREEN,1);
	/**
	 * Its label is two spaces, so it shows as an empty key; it fills the second soft key in sets
	 * 1, 2 and 4.
	 */
	private Command blankCommand=new Command("  ",Command.SCREEN,1);
	/**
	 * Number of the command set now installed, -1 for none; setCommands removes this set before it
	 * adds the next one.
	 */
	private int commandState;

	//ui parameters
	public Font font;//默认字体
	private int fontHeight;
	/**
	 * The screen size is set in the constructor, not read from the device, and every layout offset
	 * below assumes 176 by 182.
	 */
	public int screenWidth;
	public int screenHeight;
	/**
	 * backBuffer holds the whole frame that paint copies; mapBuffer holds the view area with map
	 * tiles only, kept free of sprites so drawMap can shift it when scrolling.
	 */
	private Image backBuffer,mapBuffer;
	private Graphics backGraphics,mapGraphics;
	private int viewWidth,viewHeight;//地图显示区域宽度，高度
	//状态：0,标志;1,主菜单;2,游戏菜单;3,帮助;4,设置;5,游戏;6,道具;7,对话;8,文字页面;9,剧情动画;10,下载提示
	private byte state,prevState,nextState,initialState;//当前状态，前一个状态，后一个状态，初始状态
	private boolean newGame;//为true时开始新游戏
	/**
	 * Shared by several states: main or game menu option, settings row, help page, record page,
	 * and the caption index while a dialogue runs; transitions reset it where needed.
	 */
	private short cursor;
	
	/**
	 * Public so helper objects built with this canvas can read and change the hero, flags,
	 * inventory and scenery.
	 */
	public Player hero;//玩家
	public StoryFlags storyFlags;
	public Inventory inventory;
	public Scenery scene;
	public Downloader downloader;
	
	//GameInit parameters
	private RecordStore recordStore;//纪录存储
	/**
	 * When false the main menu hides the continue option, and each menu index is shifted by one to
	 * skip it.
	 */
	private boolean hasSave=false;//是否有纪录
	private boolean ready;
	
	//GameRun parameters
	private byte bulletCount=10;
	/**
	 * The hero's bullet pool, handed to Player at construction; a slot is free while its active
	 * flag is false.
	 */
	private Sprite[] bullets=new Sprite[bulletCount];

	/**
	 * Enemy type of the current map from loadEnemySprites, -1 when the map has none, in which case
	 * addMonster does nothing.
	 */
	private byte enemyType;
	private byte enemyCount=10;
	/**
	 * Indices 0 to 9; sortEnemiesByY also uses index 10 as the hero's place in the draw order.
	 */
	public Enemy[] enemies=new Enemy[enemyCount];
	
	//列表：敌人子弹
	private byte shotCount=10;
	/**
	 * One pool for every enemy; each Enemy receives it at construction, and clearBlockedShots and
	 * checkHits retire its entries.
	 */
	private Pickup[] shots=new Pickup[shotCount];
	
	//列表：效果
	private byte effectCount=5;
	/**
	 * An effect is free while done is true; spawnEffect drops a request when all five are busy.
	 */
	private Effect[] effects=new Effect[effectCount];
	
	//对话文本编号
	private byte storyId;
	//文本分段索引，文本分段数，当前文本段起始，当前文本段结束，当前对话头像
	private byte segmentIndex;
	/**
	 * Number of (start, end, portrait) triples in the current story's segmentTable row.
	 */
	private int segmentCount;
	/**
	 * Caption range of the current segment, inclusive at both ends, and its portrait index, where
	 * -1 means none.
	 */
	private short segmentStart,segmentEnd,portraitIndex;
	
	//当前标签，当前项目索引，当前选择行，当前说明文本
	private byte menuTab,menuItem,menuColumn;
	/**
	 * Lines shown four per page in state 8, filled by useItem from an item document or from the
	 * journal.
	 */
	private String[] messages;
	/**
	 * Held action for play: -1, -2, -5 and -6 for the four direction groups, -20 for key 5, 100
	 * for the raw confirm code, 110 for star, 120 for pound, 0 for none.
	 */
	private byte pendingKey=0;

	/**
	 * floorCount is set by loadMap; floor indexes mapWidths, mapHeights and tileMaps, and selects
	 * the name in the locationNames row for mapId.
	 */
	public byte mapId,floor,floorCount;
	private int[] mapWidths,mapHeights;//地图宽度，地图高度
	/**
	 * Indexed [floor][column][row]; value 0 is empty and value n is the n-th 16-pixel tile of
	 * tileSheet.
	 */
	private short[][][] tileMaps;
	/**
	 * Indexed by tile value; an entry above zero makes that tile block movement, shots and
	 * bullets.
	 */
	private byte[] tileFlags;
	
	public int cameraX,cameraY;//屏幕左边缘横坐标，屏幕上边缘纵坐标
	public byte scrollDX,scrollDY;//屏幕横向移动偏移量，屏幕纵向移动偏移量

	//通关
	private boolean gameWon=false;
	private Image loadingImage,menuBackground;//载入图片，菜单背景图片
	private Image[] frameImages,wordImages;//示意符号图片,字样图片
	/**
	 * One column of 16 by 16 tiles, so a tile is chosen by shifting the sheet up and clipping to a
	 * 16-pixel square.
	 */
	private Image tileSheet;
	public Image[] thingImages;
	private Image[] statusImages,portraits;//屏幕下方图案,头像
	public Image heroImage,enemySprite;
	public Image[] shotImages;//敌人子弹图片
	public Image[] animFrames;//动画图片
	public Image[] iconImages;
	public Image[] itemFrames;
	public Image overImage,numberImage,enemyCountImage;//结束字样，数字，敌人计数图片

	/**
	 * Counts loop passes so a collection is requested once every 201 passes.
	 */
	private int frameCounter = 0;
	/**
	 * 31 lines shown six per page, so help pages run from 0 to 5 and the last page holds a single
	 * line.
	 */
	private String[] helpText = {//help页面文字
			"        游戏说明", 
			"小镇的主要场景包", 
			"括，酒吧、教堂、", 
			"警察局、医院，爱", 
			"德华的家等。大部", 
			"分的情节和线索都", 
			"发生在这些场景中", 
			"，您可以在这些场", 
			"景中仔细的寻找线", 
			"索。", 
			"        操作方法", 
			"使用方向键或2、4", 
			"、6、8键移动人物", 
			"，5键射击，按确", 
			"认键可以查看或拾", 
			"取道具，按*键可", 
			"以快速切换到道具", 
			"界面，按#键可以", 
			"快速使用恢复生命", 
			"力的药水。", 
			"        公司介绍", 
			"示例游戏", 
			"工作室", 
			"客服电话：", 
			"010-55550100", 
			"E-MAIL：", 
			"support@studio.example", 
			"    项目小组", 
			"策划：甲某", 
			"美术：乙某", 
			"程序：丙某"};

	/**
	 * Incremented on each status bar draw; the blinking icons are drawn only on calls where it is
	 * a multiple of ten.
	 */
	private byte animTick =0;
	
	private byte remainingEnemies=0;//残存敌人
	private byte aliveEnemies=0;//存活敌人
	
	private Random random=new Random();
	/**
	 * One counter shared by every nextCycle caller, so the menu animation advances once per call
	 * whichever screen makes it.
	 */
	private byte animCycle=0;
	
	/**
	 * A field rather than a local so the anonymous thread in playMusic can read it.
	 */
	private int musicId;
	private Command downloadCommand = new Command("下载",Command.SCREEN,1);
	private Command exitCommand = new Command("退出",Command.SCREEN,1);
	/**
	 * Reference time for the 300000 ms (five minute) limit in run; it is never reset afterwards.
	 */
	private long startTime;
	
	/**
	 * Builds the buffers and every pool before starting the game thread, so the thread finds all
	 * objects in place; apart from these buffers no image is loaded yet.
	 */
	public GameCanvas(MainMid midlet)
	{
		this.midlet=midlet;
		setCommandListener(this);
		commandState=-1;

		//create all necessary objects
		font=Font.getDefaultFont();
		fontHeight=font.getHeight();

		screenWidth=176;
		screenHeight=182;
		viewWidth=176;
		// The status bar is drawn from y 131 (182 minus 51), so it covers the lowest 13 rows of
		// this 144-pixel view.
		viewHeight=144;
		backBuffer=Image.createImage(screenWidth,screenHeight);
		backGraphics=backBuffer.getGraphics();
		mapBuffer=Image.createImage(viewWidth,viewHeight);
		mapGraphics=mapBuffer.getGraphics();
		backGraphics.setFont(font);

		//ui parameters
		state=-1;
		// State -1 with nextState 0 makes the first applyStateChange fall through to its default
		// case and enter the logo state 0.
		prevState=state;
		nextState=0;
		initialState=3;

		//hero
		hero=new Player(this,bulletCount,bullets);
		// Object pools are allocated once and recycled through their active/free flags. Enemies
		// share the shots pool.
		for (int i=0;i<bulletCount;i++)
			bullets[i]=new Sprite(this);
		
		for (int i=0;i<enemyCount;i++)
			enemies[i]=new Enemy(this,shotCount,shots);

		for (int i=0;i<shotCount;i++)
			shots[i]=new Pickup(this);

		for (int i=0;i<effectCount;i++)
			effects[i]=new Effect(this);

		storyFlags=new StoryFlags(this);
		inventory=new Inventory(this);
		scene=new Scenery(this);
		downloader=new Downloader();
		
		ready=true;
		
		// Started last so run sees fully built fields; its loop never ends.
		new Thread(this).start();
	}

	/**
	 * Runs on the UI thread and never switches screens itself: it records prevState and nextState,
	 * and the game thread applies the change at the top of its next pass.
	 */
	public void commandAction(Command command,Displayable screen)
	{
		if (command==selectCommand)
		{
			switch (state)
			{
			case 1:
				// Without a save the continue entry is absent, so the cursor is shifted by one;
				// for example cursor 0 with no save selects case 1, a new game.
				switch (cursor+(hasSave?0:1))
				{
				case 0://继续游戏
					newGame=false;
					prevState=state;
					nextState=5;
					break;
				case 1://开始新游戏
					newGame=true;
					prevState=state;
					nextState=5;
					break;
				case 2://help
					prevState=state;
					nextState=3;
					break;
				case 3://设置
					prevState=state;
					nextState=4;
					break;
				case 4:
					midlet.exitGame();
					break;
				}
				break;
			// Game menu entries: resume, items, help, settings, and back to the main menu, which
			// saves on the way out.
			case 2:
				switch (cursor)
				{
				case 0:
					prevState=state;
					nextState=5;
					break;
				case 1:
					prevState=state;
					nextState=6;
					break;
				case 2:
					prevState=state;
					nextState=3;
					break;
				case 3:
					prevState=state;
					nextState=4;
					break;
				case 4://back to main menu
					prevState=state;
					nextState=1;
					break;
				}
				break;
			case 4:
				switch (cursor)
				{
				case 0:
					// Option 0 toggles the sound. The music starts only when settings were
					// opened from outside the main menu.
					if (downloader.isEnabled())
					{
						downloader.setEnabled(false);
						stopMusic();
						break;
					}
					downloader.setEnabled(true);
					if (prevState!=1) playMusic();
					break;
				// Row 1 returns to whichever screen opened settings, swapping prevState so the
				// return is recorded.
				case 1:
					nextState=prevState;
					prevState=state;
					break;
				}
				break;
			}
		}
		else if (command==menuCommand)
		{
			// The menu key is only installed during play (set 2), so prevState becomes 5 here.
			prevState=state;
			nextState=2;
		}
		else if (command==backCommand)
		{
			// Help returns to its opener, the item screen returns to play, and a record page
			// returns to the item screen.
			switch (state)
			{
			case 3:
				nextState=prevState;
				prevState=state;
				break;
			case 6:
				prevState=state;
				nextState=5;
				break;
			case 8:
				prevState=state;
				nextState=6;
				break;
			}
		}
		else if (command==useCommand)
		{
			useItem();
		}
		else if (command==skipCommand)
		{
		}
		else if (command==downloadCommand)
		{
			// Opens the page, then exits at once.
			midlet.openDownloadPage();
			midlet.exitGame();
		}
		else if (command==exitCommand)
		{
			midlet.exitGame();
		}
	}

	/**** GLOBAL PAINT METHOD ****/
	public void paint(Graphics g)
	{
		// Called through flushFrame; the white fill and the back buffer copy come first, then the
		// overlays for the current state.
		g.setColor(0xffffff);
		g.fillRect(0,0,screenWidth,screenHeight);
		g.drawImage(backBuffer,0,0,Graphics.TOP|Graphics.LEFT);
		g.setFont(font);
		
		switch (state)
		{
		case 3:
			// Centres the 130 by 128 help box: the offsets are (176-130)/2 = 23 and (182-128)/2 =
			// 27, and the translate is undone at the end of the case.
			g.translate((screenWidth-130)/2,(screenHeight-128)/2);
			g.setColor(0xffffff);
			g.fillRect(-2,-2,134,132);
			g.setColor(0x000000);
			g.fillRect(0,0,130,128);
			g.setColor(0x00e46c);
			for (int i=6*cursor;i<Math.min(6*(cursor+1),helpText.length);++i)
				g.drawString(helpText[i],0,(i%6)*20+4,Graphics.TOP|Graphics.LEFT);
			// The left arrow is hidden on page 0 and the right arrow on page 5, the last page
			// navigateMenu allows.
			if (cursor != 0) g.drawImage(frameImages[3],-8,64,Graphics.VCENTER|Graphics.HCENTER);
			if (cursor != 5) g.drawImage(frameImages[4],130+8,64,Graphics.VCENTER|Graphics.HCENTER);
			g.translate(-(screenWidth-130)/2,-(screenHeight-128)/2);
			break;
		case 5:
			// The game-over screen removes all commands so no soft key acts while runGameLoop
			// waits before returning to the menu.
			if (!hero.alive)
			{
				setCommands(-1);
				g.setColor(0x000000);
				g.fillRect(0,0,screenWidth,screenHeight);
				g.drawImage(overImage,screenWidth/2,screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
			}
			break;
		case 6:
			// Drawn to the screen and also into backBuffer, so the item screen stays in the buffer
			// that drawEmpty keeps flushing.
			inventory.draw(g,menuTab,menuItem,menuColumn);
			inventory.draw(backGraphics,menuTab,menuItem,menuColumn);
			break;
		case 7:
			g.setColor(0xffffff);
			// The caption index follows the cursor, and the text sits inside the box that
			// drawDialogue draws at y 101 (182-51-30).
			if (cursor<=segmentEnd)
				g.drawString(StoryFlags.captions[cursor],24,screenHeight-STATUS_BAR_HEIGHT-30+10,Graphics.TOP|Graphics.LEFT);
			break;
		case 8:
			g.setColor(0x002259);
			// Four lines per page, starting at y 45 and 22 pixels apart, matching the ruled lines
			// drawRecordPage draws from y 44.
			for (int i=cursor*MSG_LINE_COUNT;i<Math.min((cursor+1)*MSG_LINE_COUNT,messages.length);++i)
				g.drawString(messages[i],screenWidth/2,45+(i-cursor*MSG_LINE_COUNT)*22,Graphics.TOP|Graphics.HCENTER);
			break;
		}
	}

	/**** GLOBAL KEY ACTION METHODS ****/

	//菜单项目导航
	private void navigateMenu(int keyCode)
	{
		// max is the highest cursor value for the screen: main menu 4 with a save or 3 without,
		// game menu 4, help 5, settings 1.
		byte max=0;
		switch (state)
		{
		case 1:
			max=(byte)(hasSave?4:3);
			break;
		case 2:
			max=4;
			break;
		case 3:
			max=5;
			break;
		case 4:
			max=1;
			break;
		case 8:
			// Last page index: full pages minus one unless a partial page remains. For 9 lines,
			// 9/4 = 2 plus 0 gives pages 0 to 2; for 8 lines, 2 minus 1 gives pages 0 and 1.
			max=(byte)(messages.length/MSG_LINE_COUNT+(messages.length%MSG_LINE_COUNT>0?0:-1));
			break;
		default:
			break;
		}

		switch (keyCode)
		{
		// Key 5 and the raw code -20 both act as confirm, calling commandAction directly.
		case Canvas.KEY_NUM5:
		case -20:
			switch (state)
			{
			case 6:
				commandAction(useCommand,this);
				return;
			default:
				commandAction(selectCommand,this);
				return;
			}
		case Canvas.KEY_NUM8:
		case -5:
		case Canvas.KEY_NUM6:
		case -6:
			// Forward keys wrap to 0 in menus but stop at the last page on help and record pages.
			++cursor;
			if (state!=3&&state!=8)
			{
				if (cursor>max) cursor=0;
				break;
			}
			if (cursor>max) cursor=max;
			break;
		case Canvas.KEY_NUM2:
		case -1:
		case Canvas.KEY_NUM4:
		case -2:
			// Backward keys wrap to max in menus and stop at page 0 on help and record pages.
			--cursor;
			if (state!=3&&state!=8)
			{
				if (cursor<0) cursor=max;
				break;
			}
			if (cursor<0) cursor=0;
			break;
		}
	}
	/**
	 * Each key press moves one caption forward; past the segment end it loads the next (start,
	 * end, portrait) triple, and after the last one asks for play. For a row {0,2,0,3,4,1},
	 * captions 0 to 2 show portrait 0, captions 3 and 4 portrait 1, then play resumes.
	 */
	private void advanceText(int keyCode)
	{
		++cursor;
		if (cursor>segmentEnd)
		{
			++segmentIndex;
			// Only nextState is set here; applyStateChange, on leaving state 7, then follows the
			// story chain.
			if (segmentIndex>=segmentCount)
			{
				prevState=state;
				nextState=5;
			}
			else
			{
				segmentStart=StoryFlags.segmentTable[storyId][segmentIndex*3];
				segmentEnd=StoryFlags.segmentTable[storyId][segmentIndex*3+1];
				portraitIndex=StoryFlags.segmentTable[storyId][segmentIndex*3+2];
				cursor=segmentStart;
			}
		}
	}
	//物品导航
	private void handleTabKey(int keyCode)
	{
		// menuColumn 0 is the tab row and 1 the item row; down moves to items, up back to tabs,
		// and left or right change the tab or the item in the current row.
		switch (keyCode)
		{
		case Canvas.KEY_NUM8:
		case -6:
			++menuColumn;
			if (menuColumn>1) menuColumn=1;
			break;
		// Tabs wrap over 0 to 3 and a new tab starts at item 0; scrollX goes back to 98 whenever
		// the shown entry changes.
		case Canvas.KEY_NUM6:
		case -5:
			if (menuColumn==0)
			{
				menuTab++;
				if (menuTab>3) menuTab=0;
				menuItem=0;
				inventory.scrollX=98;
			}
			else
			{
				++menuItem;
				// Items wrap to 0 past the last entry of the current tab.
				if (menuItem>inventory.slots[menuTab].length-1) menuItem=0;
				if (inventory.slots[menuTab].length-1>0) inventory.scrollX=98;
			}
			break;

		case Canvas.KEY_NUM4:
		case -2:
			if (menuColumn==0)
			{
				menuTab--;
				if (menuTab<0) menuTab=3;
				menuItem=0;
				inventory.scrollX=98;
			}
			else
			{
				--menuItem;
				if (menuItem<0)
				{
					// Going left from item 0 wraps to the last entry of the tab.
					menuItem=(byte)(inventory.slots[menuTab].length-1);
				}
				if (inventory.slots[menuTab].length-1>0) inventory.scrollX=98;
			}
			break;
		case Canvas.KEY_NUM2:
		case -1:
			--menuColumn;
			if (menuColumn<0) menuColumn=0;
			break;
		}
	}
	//游戏动作控制
	private void handleActionKey(int keyCode)
	{
		// Stores only the newest key; runGameLoop reads it every frame through handleHeroInput, so
		// a held direction keeps acting until keyReleased clears it.
		switch (keyCode)
		{
		// The raw confirm code maps to 100, which searches the story triggers, while key 5 maps to
		// -20, which sets hero state 5.
		case -20:
			pendingKey=100;
			break;
		case Canvas.KEY_NUM8:
		case -6:
			pendingKey=-6;
			break;
		case Canvas.KEY_NUM6:
		case -5:
			pendingKey=-5;
			break;
		case Canvas.KEY_NUM4:
		case -2:
			pendingKey=-2;
			break;
		case Canvas.KEY_NUM2:
		case -1:
			pendingKey=-1;
			break;
		case Canvas.KEY_POUND:
			pendingKey=120;
			break;
		case Canvas.KEY_STAR:
			pendingKey=110;
			break;
		case Canvas.KEY_NUM5:
			pendingKey=-20;
			break;
		}
	}

	/**
	 * Runs on the UI thread; states 0, 9 and 10 take no keys here, and after a win keys are
	 * dropped until drawTitle has finished the end screen.
	 */
	protected void keyPressed(int keyCode)
	{
		if (gameWon) return;
		
		//soft keys are handled by the commands
		if (keyCode!=-21&&keyCode!=-22)
		{
			// The state picks the handler; loading sets state to -1, so keys pressed while loading
			// fall through.
			switch (state)
			{
			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
				navigateMenu(keyCode);
				break;
			case 5:
				handleActionKey(keyCode);
				break;
			case 6:
				handleTabKey(keyCode);
				break;
			case 7:
				advanceText(keyCode);
				break;
			}
		}
	}

	protected void keyReleased(int keyCode)
	{
		// Releasing a key clears pendingKey only when it is the key stored, so letting go of an
		// older key does not cancel a newer one.
		if (state==5)
		{
			switch (keyCode)
			{
			case -20:
				if (pendingKey==100) pendingKey=0;
				break;
			case Canvas.KEY_NUM8:
			case -6:
				if (pendingKey==-6) pendingKey=0;
				break;
			case Canvas.KEY_NUM6:
			case -5:
				if (pendingKey==-5) pendingKey=0;
				break;
			case Canvas.KEY_NUM4:
			case -2:
				if (pendingKey==-2) pendingKey=0;
				break;
			case Canvas.KEY_NUM2:
			case -1:
				if (pendingKey==-1) pendingKey=0;
				break;
			case Canvas.KEY_POUND:
				if (pendingKey==120) pendingKey=0;
				break;
			case Canvas.KEY_STAR:
				if (pendingKey==110) pendingKey=0;
				break;
			case Canvas.KEY_NUM5:
				if (pendingKey==-20) pendingKey=0;
				break;
			}
		}
	}

	/**** THREAD RUN ****/
	public void run()
	{
		// Read first because every drawLoading call draws it, including those made while leaving
		// the logo state.
		loadingImage=loadImage("/load/0.png");

		startTime = System.currentTimeMillis();
		// One pass per frame: apply the requested state change, install the matching commands,
		// then run the state's routine, which draws and flushes.
		while (true)
		{
			try
			{
				//handle any state change
				applyStateChange();
				// Commands follow the state, so they change on the same pass as the switch.
				updateCommands();

				//run proper game loop
				switch (state)
				{
				case 0:
					showIntro();
					break;
				case 1:
					drawTitle();
					break;
				case 2:
					drawSelectScreen();
					break;
				case 3:
					drawHelp();
					break;
				case 4:
					drawSettings();
					break;
				case 5:
					runGameLoop();
					break;
				case 6:
					drawEmpty();
					break;
				case 7:
					drawDialogue();
					break;
				case 8:
					drawRecordPage();
					break;
				case 9:
					playStoryScene();
					break;
				// State 10 only shows the prompt; its download and exit commands do the work.
				case 10: // download state
					drawDownloadPrompt();
					break;
				}

				//定期回收内存
				++frameCounter;
				// After 201 passes the counter restarts and a collection is requested.
				if (frameCounter > 200)
				{
					frameCounter = 0;
					System.gc();
					Thread.yield();
				}
				
				// Play has no fixed sleep and is paced by the frame's own work, while other states
				// wait 20 ms per pass.
				if (state != 5) sleep(20);
				
				// Five minutes after the thread started, any screen but the prompt is replaced by
				// it; since startTime is never reset, the prompt then stays.
				if (System.currentTimeMillis() - startTime > 300000 && state != 10)
				{
					prevState = state;
					nextState = 10;
				}
			}
			catch (Exception ex)
			{
				// An exception aborts only the current pass; the loop goes on with the next one.
				ex.printStackTrace();
			}
		}

	}

	/**** SCREEN RENDERS ****/

	//show logos and intro screens
	private void showIntro()
	{
		// Blocks for the logo animation (44 frames with 20 ms sleeps), then requests the main
		// menu; leaving state 0 loads the common images.
		showLogos();
		prevState=state;
		nextState=1;
	}

	/**
	 * Draws the main menu each pass, or after a win plays the end screen once instead.
	 */
	private void drawTitle()
	{
		if (gameWon)
		{
			setCommands(-1);
			// Ten frames of 500 ms, about five seconds, with the message on even frames only, so
			// it blinks five times.
			for (int i = 0; i < 10; ++i)
			{
				backGraphics.setColor(0,0,0);
				backGraphics.fillRect(0,0,screenWidth,screenHeight);
				backGraphics.drawImage(overImage,screenWidth/2,screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
				backGraphics.setColor(20,10,200);
				if (i%2==0)
					backGraphics.drawString("恭喜通关",screenWidth/2,screenHeight/2+40,Graphics.TOP|Graphics.HCENTER);
				flushFrame();
				sleep(500);
			}
			// Clearing the flag lets keys through again, and the next pass draws the ordinary
			// menu.
			gameWon=false;
			return;
		}
		// The same one-step shift as in commandAction, so the word image matches the option that
		// select would take.
		int option=cursor+(hasSave?0:1);
		backGraphics.drawImage(menuBackground,0,0,Graphics.TOP|Graphics.LEFT);
		backGraphics.translate(screenWidth/2,screenHeight*3/4);
		backGraphics.drawImage(frameImages[0],0,0,Graphics.VCENTER|Graphics.HCENTER);
		// nextCycle(20)/10 is 0 for counter values 0 to 9 and 1 for 10 to 19, swapping the two
		// side images every ten calls.
		if (nextCycle(20)/10==0)
		{
			backGraphics.drawImage(frameImages[1],-73,0,Graphics.VCENTER|Graphics.HCENTER);
			backGraphics.drawImage(frameImages[2],73,0,Graphics.VCENTER|Graphics.HCENTER);
		}
		else
		{
			backGraphics.drawImage(frameImages[5],-73,0,Graphics.VCENTER|Graphics.HCENTER);
			backGraphics.drawImage(frameImages[6],73,0,Graphics.VCENTER|Graphics.HCENTER);
		}
		backGraphics.drawImage(wordImages[option],0,0,Graphics.VCENTER|Graphics.HCENTER);
		backGraphics.translate(-screenWidth/2,-screenHeight*3/4);
		flushFrame();
	}

	/**
	 * Game menu over the last map frame; cursor values 0 to 4 map to word images 0, 6, 2, 3 and 5.
	 */
	private void drawSelectScreen()
	{
		short title;
		
		title=cursor;
		switch (cursor)
		{
		case 0:
			title=0;
			break;
		case 1:
			title=6;
			break;
		case 2:
			title=2;
			break;
		case 3:
			title=3;
			break;
		case 4:
			title=5;
			break;
		}
		// mapBuffer still holds the map from the last play frame, so the paused scene shows behind
		// the menu.
		backGraphics.drawImage(mapBuffer,0,0,Graphics.TOP|Graphics.LEFT);
		drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
		backGraphics.translate(screenWidth/2,screenHeight/2);
		backGraphics.drawImage(frameImages[0],0,0,Graphics.VCENTER|Graphics.HCENTER);
		if (nextCycle(20)/10==0)
		{
			backGraphics.drawImage(frameImages[1],-73,0,Graphics.VCENTER|Graphics.HCENTER);
			backGraphics.drawImage(frameImages[2],73,0,Graphics.VCENTER|Graphics.HCENTER);
		}
		else
		{
			backGraphics.drawImage(frameImages[5],-73,0,Graphics.VCENTER|Graphics.HCENTER);
			backGraphics.drawImage(frameImages[6],73,0,Graphics.VCENTER|Graphics.HCENTER);
		}
		backGraphics.drawImage(wordImages[title],0,0,Graphics.VCENTER|Graphics.HCENTER);
		backGraphics.translate(-screenWidth/2,-screenHeight/2);
		flushFrame();
	}

	/**
	 * Only the background is drawn here; paint adds the help text over it.
	 */
	private void drawHelp()
	{
		// Opened from the game menu, the map and status bar stay behind the text; otherwise the
		// menu background is used.
		if (prevState == 2)
		{
			backGraphics.drawImage(mapBuffer,0,0,0);
			drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
		}
		else backGraphics.drawImage(menuBackground,0,0,0);

		flushFrame();
	}

	/**
	 * The frame is centred on screen when opened from the game menu and placed at three quarters
	 * height otherwise, matching the menu it came from.
	 */
	private void drawSettings()
	{
		if (prevState == 2)
		{
			backGraphics.drawImage(mapBuffer,0,0,0);
			drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
			backGraphics.translate(screenWidth/2,screenHeight/2);
		}
		else
		{
			backGraphics.drawImage(menuBackground,0,0,0);
			backGraphics.translate(screenWidth/2,screenHeight*3/4);
		}
		backGraphics.drawImage(frameImages[0],0,0,Graphics.VCENTER|Graphics.HCENTER);
		if (nextCycle(20)/10==0)
		{
			backGraphics.drawImage(frameImages[1],-73,0,Graphics.VCENTER|Graphics.HCENTER);
			backGraphics.drawImage(frameImages[2],73,0,Graphics.VCENTER|Graphics.HCENTER);
		}
		else
		{
			backGraphics.drawImage(frameImages[5],-73,0,Graphics.VCENTER|Graphics.HCENTER);
			backGraphics.drawImage(frameImages[6],73,0,Graphics.VCENTER|Graphics.HCENTER);
		}
				
		// Row 0 shows the sound label beside word image 8 or 9, chosen by downloader.isEnabled;
		// row 1 shows word image 10.
		switch (cursor)
		{
		case 0:
			backGraphics.drawImage(wordImages[7],-19,0,Graphics.VCENTER|Graphics.HCENTER);
			backGraphics.drawImage(wordImages[downloader.isEnabled() ? 8 : 9],33,0,Graphics.VCENTER|Graphics.HCENTER);
			break;
		default:
			backGraphics.drawImage(wordImages[10],0,0,Graphics.VCENTER|Graphics.HCENTER);
			break;
		}
		// The translate is undone by the same test that chose it, so backGraphics returns to
		// origin 0,0.
		if (prevState == 2) backGraphics.translate(-screenWidth/2,-screenHeight/2);
		else backGraphics.translate(-screenWidth/2,-screenHeight*3/4);

		flushFrame();
	}

	/**
	 * One play frame in a fixed order: input and updates, then the map, then sprites, status and
	 * flush, then collisions, story triggers and death. drawMap moves the camera and must run
	 * before any sprite so mapBuffer stays sprite free.
	 */
	private void runGameLoop()
	{
		// On a new game the first frame only queues opening story 0 and
		// switches to dialogue. The flag is cleared when that dialogue ends.
		if (newGame)
		{
			storyId=0;
			storyFlags.enterStory(storyId);
			storyFlags.flags[storyId]=true;

			backGraphics.setColor(0,0,0);
			backGraphics.fillRect(0,0,screenWidth,screenHeight);
			backGraphics.drawImage(statusImages[0],0,screenHeight-STATUS_BAR_HEIGHT,0);
			prevState=state;
			nextState=7;
			return;
		}
		
		// Reads pendingKey only when the hero has finished its previous action.
		handleHeroInput();
		hero.update();
		updateEnemies();
		// Runs after hero.update so the camera follows the new position, and before any sprite is
		// drawn.
		drawMap();

		//update and draw bullets
		for (int i=0;i<bulletCount;++i)
		{
			if (bullets[i].active)
			{
				bullets[i].update();
				bullets[i].draw(backGraphics);
			}
		}
		//update and draw shots
		for (int i=0;i<shotCount;++i)
		{
			if (shots[i].active)
			{
				shots[i].update();
				shots[i].draw(backGraphics);
			}
		}
		//update and draw scene objects
		scene.update();
		scene.draw(backGraphics);
		// Pool indices ordered by y, with enemyCount standing for the hero.
		byte[] sortRegister=sortEnemiesByY();

		//draw sorted enemies:
		for (int j=0;j<enemyCount+1;++j)
		{
			// The hero's marker draws the hero; other entries are drawn only when their enemy is
			// active.
			if (sortRegister[j]==enemyCount)
				hero.draw(backGraphics);
			else if (enemies[sortRegister[j]].active)
				enemies[sortRegister[j]].draw(backGraphics);
		}
		for (int j=0;j<effectCount;++j)
			effects[j].draw(backGraphics);
		
		//draw status bar and stats
		drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
		// The counter and the win check below depend on the enemy lock; countAliveEnemies disarms
		// it once no enemy is active.
		if (remainingEnemies>0)
		{
			countAliveEnemies();
			drawHud();
		}
		else
		{
			// The game is won when no lock is armed and the last story flag is set; drawTitle then
			// plays the end screen.
			if (storyFlags.flags[storyFlags.flags.length-1])
			{
				gameWon=true;
				prevState=state;
				nextState=1;
				return;
			}
		}
		
		flushFrame();

		// Collisions are resolved after the flush, so their removals and damage appear on the next
		// frame.
		clearBlockedShots();
		checkHits();
		checkEnemyTouch();
		
		// storyId may come from checkTrigger (42 for a locked exit), checkHits (43),
		// checkStoryTrigger or useItem; its flag is set here so rules that test it do not queue it
		// again.
		if (storyId>=0)
		{
			storyFlags.enterStory(storyId);
			storyFlags.flags[storyId]=true;
			// These ids have scripted scenes in playStoryScene; every other id plays as captions
			// in state 7.
			switch (storyId)
			{
			case 3:
			case 17:
			case 64:
			case 66:
			case 67:
			case 69:
			case 71:
				prevState=state;
				nextState=9;
				break;
			default:
				prevState=state;
				nextState=7;
				break;
			}
		}

		// On death the frame is flushed again for the overlay paint adds, held for two seconds,
		// and the game returns to the main menu without saving.
		if (!hero.alive)
		{
			flushFrame();
			sleep(2000);
			prevState=state;
			nextState=1;
		}
	}

	/**
	 * The item screen is drawn by paint; this only keeps flushing frames.
	 */
	private void drawEmpty()
	{
		flushFrame();
	}
	
	/**
	 * Draws the caption box at y 101 (182-51-30) with the portrait bottom-aligned on the box's top
	 * edge, so it stands above the box; paint then writes the caption.
	 */
	private void drawDialogue()
	{
		backGraphics.drawImage(backBuffer,0,0,Graphics.TOP|Graphics.LEFT);
		backGraphics.drawImage(statusImages[3],0,screenHeight-STATUS_BAR_HEIGHT-30,0);
		// A negative portraitIndex from the segment table means no portrait.
		if (portraitIndex>=0) backGraphics.drawImage(portraits[portraitIndex],0,screenHeight-STATUS_BAR_HEIGHT-30,Graphics.BOTTOM|Graphics.LEFT);
		flushFrame();
		// For the opening story the back buffer is blanked after each flush, so its captions show
		// on black instead of a map.
		if (newGame)
		{
			backGraphics.setColor(0,0,0);
			backGraphics.fillRect(0,0,screenWidth,screenHeight);
			backGraphics.drawImage(statusImages[0],0,screenHeight-STATUS_BAR_HEIGHT,0);
		}
	}

	/**
	 * A light page with five ruled lines at y 44, 66, 88, 110 and 132; paint writes up to four
	 * lines of text between them.
	 */
	private void drawRecordPage()
	{
		backGraphics.setColor(0xf6eade);
		backGraphics.fillRect(0,0,screenWidth,screenHeight);
		backGraphics.setColor(0x62361e);
		// Lines run from x 20 to 156, leaving a 20-pixel margin on each side of the 176-pixel
		// screen.
		for (int i=0;i<5;++i)
			backGraphics.drawLine(20,44+i*22,156,44+i*22);

		flushFrame();
	}

	/**
	 * Plays one scripted scene to the end on the game thread, with no way to skip since keys are
	 * ignored in state 9, then asks for play; leaving state 9 follows the story chain and rebuilds
	 * mapBuffer.
	 */
	private void playStoryScene()
	{
		Image[] images;

		// Each case loads its own images into a local array, so they are released when the scene
		// ends.
		switch (storyId)
		{
		case 3:
		{
			images=new Image[3];
			images[0]=loadImage("/autoact/0.png");
			images[1]=loadImage("/autoact/4.png");
			images[2]=loadImage("/autoact/5.png");
			// The hero is given state 2 until posX reaches 24 tiles (384 px), state 1 until posY
			// is at most 5 tiles (80 px), then state 2 until posX reaches 42 tiles (672 px);
			// inside each loop a finished action is followed by state 0.
			hero.setState((byte)2);
			while (hero.posX<24*16)
			{
				if (hero.finished) hero.setState((byte)0);
				hero.update();
				drawMap();
				scene.update();
				scene.draw(backGraphics);
				hero.draw(backGraphics);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				flushFrame();
				sleep(20);
			}
			hero.setState((byte)1);
			while (hero.posY>5*16)
			{
				if (hero.finished) hero.setState((byte)0);
				hero.update();
				drawMap();
				scene.update();
				scene.draw(backGraphics);
				hero.draw(backGraphics);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				flushFrame();
				sleep(20);
			}
			hero.setState((byte)2);
			while (hero.posX<42*16)
			{
				if (hero.finished) hero.setState((byte)0);
				hero.update();
				drawMap();
				scene.update();
				scene.draw(backGraphics);
				hero.draw(backGraphics);
				// Both figures are pinned to tile column 45, rows 2 and 3, by subtracting the
				// camera, so they scroll with the map.
				backGraphics.drawImage(images[0],45*16-cameraX,2*16-cameraY,Graphics.TOP|Graphics.LEFT);
				backGraphics.drawImage(images[1],45*16-cameraX,3*16-cameraY,Graphics.TOP|Graphics.LEFT);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				flushFrame();
				sleep(20);
			}
			// Copies the current frame into mapBuffer so each caption frame can restore it;
			// redrawMapBuffer later replaces it with a clean map.
			mapGraphics.drawImage(backBuffer,0,0,0);
			{
				String[] messages={"！！！！！！！！"};
				for (int i=0;i<messages.length;++i)
				{
					backGraphics.drawImage(mapBuffer,0,0,0);
					drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
					backGraphics.drawImage(statusImages[3],0,screenHeight-STATUS_BAR_HEIGHT-30,0);
					backGraphics.drawImage(portraits[0],0,screenHeight-STATUS_BAR_HEIGHT-30,Graphics.BOTTOM|Graphics.LEFT);
					backGraphics.setColor(0xffffff);
					backGraphics.drawString(messages[i],24,screenHeight-STATUS_BAR_HEIGHT-30+10,Graphics.TOP|Graphics.LEFT);
					flushFrame();
					sleep(500);
				}
			}
			redrawMapBuffer();
			// State 5 is set and the hero updated once, then only bullets advance for 20 frames,
			// with no collision checks during the scene.
			hero.setState((byte)5);
			hero.update();
			for (int j=0;j<20;++j)
			{
				drawMap();
				scene.update();
				scene.draw(backGraphics);
				for (int i=0;i<bulletCount;++i)
				{
					if (bullets[i].active)
					{
						bullets[i].update();
						bullets[i].draw(backGraphics);
					}
				}
				hero.draw(backGraphics);
				backGraphics.drawImage(images[0],45*16-cameraX,2*16-cameraY,Graphics.TOP|Graphics.LEFT);
				backGraphics.drawImage(images[1],45*16-cameraX,3*16-cameraY,Graphics.TOP|Graphics.LEFT);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				flushFrame();
				sleep(20);
			}
			drawMap();
			scene.update();
			scene.draw(backGraphics);
			for (int i=0;i<bulletCount;++i)
			{
				if (bullets[i].active)
				{
					bullets[i].update();
					bullets[i].draw(backGraphics);
				}
			}
			hero.draw(backGraphics);
			backGraphics.drawImage(images[0],45*16-cameraX,2*16-cameraY,Graphics.TOP|Graphics.LEFT);
			backGraphics.drawImage(images[2],45*16-cameraX,4*16-cameraY,Graphics.TOP|Graphics.LEFT);
			drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
			flushFrame();
			// The final frame swaps the lower figure for images[2] at row 4 and holds it for half
			// a second.
			sleep(500);
			
			mapGraphics.drawImage(backBuffer,0,0,Graphics.TOP|Graphics.LEFT);
			String[] messages={"露琪亚？！","这是怎么一回事？"};
			for (int i=0;i<messages.length;++i)
			{
				backGraphics.drawImage(mapBuffer,0,0,0);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				backGraphics.drawImage(statusImages[3],0,screenHeight-STATUS_BAR_HEIGHT-30,0);
				backGraphics.drawImage(portraits[0],0,screenHeight-STATUS_BAR_HEIGHT-30,Graphics.BOTTOM|Graphics.LEFT);
				backGraphics.setColor(0xffffff);
				backGraphics.drawString(messages[i],24,screenHeight-STATUS_BAR_HEIGHT-30+10,Graphics.TOP|Graphics.LEFT);
				flushFrame();
				sleep(500);
			}
			String[] messages0={"是你杀了妈妈，我","恨你"};
			for (int i=0;i<messages0.length;++i)
			{
				backGraphics.drawImage(mapBuffer,0,0,0);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				backGraphics.drawImage(statusImages[3],0,screenHeight-STATUS_BAR_HEIGHT-30,0);
				backGraphics.drawImage(portraits[1],0,screenHeight-STATUS_BAR_HEIGHT-30,Graphics.BOTTOM|Graphics.LEFT);
				backGraphics.setColor(0xffffff);
				backGraphics.drawString(messages0[i],24,screenHeight-STATUS_BAR_HEIGHT-30+10,Graphics.TOP|Graphics.LEFT);
				flushFrame();
				sleep(500);
			}
			break;
		}
		// Frames /autoact/0 to 2: the figure appears at tile (7, 6), captions play, then frames 1
		// and 2 alternate while it moves down 4 pixels per step for four steps.
		case 17:
		{
			images=new Image[3];
			for (int i=0;i<3;++i)
				images[i]=loadImage("/autoact/"+i+".png");
			mapGraphics.drawImage(backBuffer,0,0,0);
			backGraphics.drawImage(images[0],7*16-cameraX,6*16-cameraY,Graphics.TOP|Graphics.LEFT);
			drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
			flushFrame();
			sleep(500);
			String[] messages1={"什么？拉克丝？你","不是已经死了吗？"};
			for (int i=0;i<messages1.length;++i)
			{
				backGraphics.drawImage(mapBuffer,0,0,0);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				backGraphics.drawImage(statusImages[3],0,screenHeight-STATUS_BAR_HEIGHT-30,0);
				backGraphics.drawImage(portraits[0],0,screenHeight-STATUS_BAR_HEIGHT-30,Graphics.BOTTOM|Graphics.LEFT);
				backGraphics.setColor(0xffffff);
				backGraphics.drawString(messages1[i],24,screenHeight-STATUS_BAR_HEIGHT-30+10,Graphics.TOP|Graphics.LEFT);
				flushFrame();
				sleep(500);
			}
			for (int i=0;i<4;++i)
			{
				backGraphics.drawImage(mapBuffer,0,0,0);
				backGraphics.drawImage(images[i%2+1],7*16-cameraX,6*16-cameraY+i*4,Graphics.TOP|Graphics.LEFT);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				flushFrame();
				sleep(100);
			}
			String[] messages2={"这是怎么一回事？","拉克丝，等等我！"};
			for (int i=0;i<messages2.length;++i)
			{
				backGraphics.drawImage(mapBuffer,0,0,0);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				backGraphics.drawImage(statusImages[3],0,screenHeight-STATUS_BAR_HEIGHT-30,0);
				backGraphics.drawImage(portraits[0],0,screenHeight-STATUS_BAR_HEIGHT-30,Graphics.BOTTOM|Graphics.LEFT);
				backGraphics.setColor(0xffffff);
				backGraphics.drawString(messages2[i],24,screenHeight-STATUS_BAR_HEIGHT-30+10,Graphics.TOP|Graphics.LEFT);
				flushFrame();
				sleep(500);
			}
			break;
		}
		// Same pattern at tile (7, 18) with frames 11 to 13, moving right 4 pixels per step for
		// eight steps.
		case 66:
		{
			images=new Image[3];
			for (int i=0;i<3;++i)
				images[i]=loadImage("/autoact/"+(11+i)+".png");
			mapGraphics.drawImage(backBuffer,0,0,0);
			backGraphics.drawImage(images[0],7*16-cameraX,18*16-cameraY,Graphics.TOP|Graphics.LEFT);
			drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
			flushFrame();
			sleep(500);
			for (int i=0;i<8;++i)
			{
				backGraphics.drawImage(mapBuffer,0,0,0);
				backGraphics.drawImage(images[i%2+1],7*16-cameraX+i*4,18*16-cameraY,Graphics.TOP|Graphics.LEFT);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				flushFrame();
				sleep(100);
			}
			String[] messages5={"拉克丝，等等我"};
			for (int i=0;i<messages5.length;++i)
			{
				backGraphics.drawImage(mapBuffer,0,0,0);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				backGraphics.drawImage(statusImages[3],0,screenHeight-STATUS_BAR_HEIGHT-30,0);
				backGraphics.drawImage(portraits[0],0,screenHeight-STATUS_BAR_HEIGHT-30,Graphics.BOTTOM|Graphics.LEFT);
				backGraphics.setColor(0xffffff);
				backGraphics.drawString(messages5[i],24,screenHeight-STATUS_BAR_HEIGHT-30+10,Graphics.TOP|Graphics.LEFT);
				flushFrame();
				sleep(500);
			}
			break;
		}
		// Frames 8 to 10 at tile (5, 15); after the captions the figure moves up 4 pixels per step
		// for eight steps.
		case 64:
		{
			images=new Image[3];
			for (int i=0;i<3;++i)
				images[i]=loadImage("/autoact/"+(8+i)+".png");
			mapGraphics.drawImage(backBuffer,0,0,0);
			backGraphics.drawImage(images[0],5*16-cameraX,15*16-cameraY,Graphics.TOP|Graphics.LEFT);
			drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
			flushFrame();
			sleep(500);
			String[] messages3={"拉克丝？！快告诉","我这是怎么一回事"};
			for (int i=0;i<messages3.length;++i)
			{
				backGraphics.drawImage(mapBuffer,0,0,0);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				backGraphics.drawImage(statusImages[3],0,screenHeight-STATUS_BAR_HEIGHT-30,0);
				backGraphics.drawImage(portraits[0],0,screenHeight-STATUS_BAR_HEIGHT-30,Graphics.BOTTOM|Graphics.LEFT);
				backGraphics.setColor(0xffffff);
				backGraphics.drawString(messages3[i],24,screenHeight-STATUS_BAR_HEIGHT-30+10,Graphics.TOP|Graphics.LEFT);
				flushFrame();
				sleep(500);
			}
			for (int i=0;i<8;++i)
			{
				backGraphics.drawImage(mapBuffer,0,0,0);
				backGraphics.drawImage(images[i%2+1],5*16-cameraX,15*16-cameraY-i*4,Graphics.TOP|Graphics.LEFT);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				flushFrame();
				sleep(100);
			}
			break;
		}
		// Blacks the screen, shows narration with no portrait, then moves the hero to floor 1 at
		// the centre of tile (8, 8), pixel (136, 136).
		case 69:
		{
			images=new Image[2];
			for (int i=0;i<2;++i)
				images[i]=loadImage("/autoact/"+(6+i)+".png");
			backGraphics.setColor(0,0,0);
			backGraphics.fillRect(0,0,screenWidth,screenHeight);
			mapGraphics.drawImage(backBuffer,0,0,0);
			drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
			flushFrame();
			sleep(500);
			String[] messages6={"突然一阵剧烈的震","动，爱德华掉落到","楼下的病房"};
			for (int i=0;i<messages6.length;++i)
			{
				backGraphics.drawImage(mapBuffer,0,0,0);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				backGraphics.drawImage(statusImages[3],0,screenHeight-STATUS_BAR_HEIGHT-30,0);
				backGraphics.setColor(0xffffff);
				backGraphics.drawString(messages6[i],24,screenHeight-STATUS_BAR_HEIGHT-30+10,Graphics.TOP|Graphics.LEFT);
				flushFrame();
				sleep(500);
			}
			// Only floor changes, because loadMap has already loaded every floor of the map;
			// centerCamera and redrawMapBuffer must follow.
			floor=1;
			hero.spawn(8*16+8,8*16+8,(byte)0);
			centerCamera();
			redrawMapBuffer();
			// These figures use pixel coordinates, not tiles, and are copied into mapBuffer with
			// the new floor so the captions redraw them.
			backGraphics.drawImage(images[0],39-cameraX,56-cameraY,Graphics.TOP|Graphics.LEFT);
			backGraphics.drawImage(images[1],103-cameraX,56-cameraY,Graphics.TOP|Graphics.LEFT);
			mapGraphics.drawImage(backBuffer,0,0,0);
			drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
			flushFrame();
			sleep(1000);
			String[] messages7={
				"这个房间......这",
				"不是拉克丝和露琪",
				"亚住了3年的那间",
				"病房吗？",
				"如果不是露琪亚隐",
				"瞒了她的遗传病，",
				"也许这一切的痛苦",
				"就都不会有了。",
				"也许结束她们的生",
				"命，对大家都有好",
				"处。但是......"
			};
			for (int i=0;i<messages7.length;++i)
			{
				backGraphics.drawImage(mapBuffer,0,0,0);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				backGraphics.drawImage(statusImages[3],0,screenHeight-STATUS_BAR_HEIGHT-30,0);
				backGraphics.drawImage(portraits[0],0,screenHeight-STATUS_BAR_HEIGHT-30,Graphics.BOTTOM|Graphics.LEFT);
				backGraphics.setColor(0xffffff);
				backGraphics.drawString(messages7[i],24,screenHeight-STATUS_BAR_HEIGHT-30+10,Graphics.TOP|Graphics.LEFT);
				flushFrame();
				sleep(500);
			}
			break;
		}
		// One frame, /autoact/11, at tile (6, 6), followed by captions with portrait 1.
		case 67:
		{
			images=new Image[1];
			for (int i=0;i<1;++i)
				images[i]=loadImage("/autoact/"+(11+i)+".png");
			mapGraphics.drawImage(backBuffer,0,0,0);
			backGraphics.drawImage(images[0],6*16-cameraX,6*16-cameraY,Graphics.TOP|Graphics.LEFT);
			drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
			flushFrame();
			sleep(500);
			String[] messages4={"难道你把曾经发生","的事情都忘了吗？"};
			for (int i=0;i<messages4.length;++i)
			{
				backGraphics.drawImage(mapBuffer,0,0,0);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				backGraphics.drawImage(statusImages[3],0,screenHeight-STATUS_BAR_HEIGHT-30,0);
				backGraphics.drawImage(portraits[1],0,screenHeight-STATUS_BAR_HEIGHT-30,Graphics.BOTTOM|Graphics.LEFT);
				backGraphics.setColor(0xffffff);
				backGraphics.drawString(messages4[i],24,screenHeight-STATUS_BAR_HEIGHT-30+10,Graphics.TOP|Graphics.LEFT);
				flushFrame();
				sleep(500);
			}
			break;
		}
		// Narration with no portrait and then captions with portrait 0, over the current frame;
		// this case loads no images.
		case 71:
		{
			mapGraphics.drawImage(backBuffer,0,0,0);
			drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
			flushFrame();
			sleep(500);
			String[] messages8={"回到了熟悉的家中","，爱德华回忆起往","事。当时的戴德华","自言自语：就是这","个了，它可以使一","切痛苦消失。"};
			for (int i=0;i<messages8.length;++i)
			{
				backGraphics.drawImage(mapBuffer,0,0,0);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				backGraphics.drawImage(statusImages[3],0,screenHeight-STATUS_BAR_HEIGHT-30,0);
				backGraphics.setColor(0xffffff);
				backGraphics.drawString(messages8[i],24,screenHeight-STATUS_BAR_HEIGHT-30+10,Graphics.TOP|Graphics.LEFT);
				flushFrame();
				sleep(500);
			}
			String[] messages9={"竟然......竟然真","的是我杀了他们..",
				"....我......全都","想起来了。      ",
				"自从妻子和女儿住","进医院，我幸福美","满的生活也随之消","失了，为了他们的","医药费我每天要辛","苦的工作，休息的","时候还要经常到医","院去照顾他们母女","俩，我快要受不了","了。            ",
				"对......就在那个","时候，出现了另一","个我，是他让我这","么干的......我恨","她们，她们毁了我","的生活......    "};
			for (int i=0;i<messages9.length;++i)
			{
				backGraphics.drawImage(mapBuffer,0,0,0);
				drawStatusBar(backGraphics,0,screenHeight-STATUS_BAR_HEIGHT);
				backGraphics.drawImage(statusImages[3],0,screenHeight-STATUS_BAR_HEIGHT-30,0);
				backGraphics.drawImage(portraits[0],0,screenHeight-STATUS_BAR_HEIGHT-30,Graphics.BOTTOM|Graphics.LEFT);
				backGraphics.setColor(0xffffff);
				backGraphics.drawString(messages9[i],24,screenHeight-STATUS_BAR_HEIGHT-30+10,Graphics.TOP|Graphics.LEFT);
				flushFrame();
				sleep(500);
			}
			break;
		}
		}
		// Every case ends here; an id without a case goes straight back to play.
		prevState=state;
		nextState=5;
	}
	
	//show logos
	private void showLogos()
	{
		// Two reveal animations on a white screen; a failed image load skips the rest of the
		// sequence through the catch.
		try
		{
			Image logo1,logo2,logo3,logo4;
			
			logo1=Image.createImage("/logo/slogan.png");
			logo2=Image.createImage("/logo/monternet.png");
			logo3=Image.createImage("/logo/logo.png");
			logo4=Image.createImage("/logo/bbox50.png");
			
			// 24 frames: the upper image is centred, and the line below it is revealed left to
			// right by a clip growing 5 pixels per frame up to 120 pixels.
			for (int i=1;i<=24;++i)
			{
				backGraphics.setColor(0xffffff);
				backGraphics.fillRect(0,0,screenWidth,screenHeight);
				backGraphics.drawImage(logo2,(screenWidth-120)/2,(screenHeight-72-20-20)/2,Graphics.TOP|Graphics.LEFT);
				// The top offset (182-72-20-20)/2 = 35 centres the 72-pixel image plus a 20-pixel
				// gap and the 20-pixel line.
				backGraphics.setClip((screenWidth-120)/2,(screenHeight-72-20-20)/2+72+20,i*5,20);
				backGraphics.drawImage(logo1,(screenWidth-120)/2,(screenHeight-72-20-20)/2+72+20,Graphics.TOP|Graphics.LEFT);
				backGraphics.setClip(0,0,screenWidth,screenHeight);
				flushFrame();
				sleep(20);
			}
			for (int i=1;i<=20;++i)
			{
				backGraphics.setColor(0xffffff);
				backGraphics.fillRect(0,0,screenWidth,screenHeight);
				backGraphics.drawImage(logo4,4,18,Graphics.TOP|Graphics.LEFT);
				// 20 frames: the lower image slides in from the right edge at y 140, its clip
				// widening 7 pixels per frame from 25 to 158 pixels.
				backGraphics.setClip(screenWidth-i*7-18,140,i*7+18,27);
				backGraphics.drawImage(logo3,screenWidth-i*7-18,140,Graphics.TOP|Graphics.LEFT);
				backGraphics.setClip(0,0,screenWidth,screenHeight);

				flushFrame();
				sleep(20);
			}
			// Clearing the locals before collecting lets the images be freed before the menu
			// loads.
			logo1=null;
			logo2=null;
			logo3=null;
			logo4=null;
			System.gc();
			Thread.yield();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	
	}

	//loading progress bar
	private void drawLoading(int step,int stepCount)
	{
		// Draws over whatever the back buffer already holds, centring the 128 by 64 loading image.
		backGraphics.drawImage(loadingImage,(screenWidth-128)/2,(screenHeight-64)/2,Graphics.TOP|Graphics.LEFT);

		backGraphics.setColor(0x711b00);
		// Bar width is step*82/stepCount; step 3 of 6 gives 41 pixels and step 6 the full 82.
		backGraphics.fillRect((screenWidth-128)/2+23,(screenHeight-64)/2+13,step*82/stepCount,18);

		System.gc();
		Thread.yield();
		// Each call waits 200 ms, so the seven calls in enterState(5) add at least 1.4 seconds.
		sleep(200);
		
		flushFrame();
		
	}

	/**
	 * Draws the bar with its top-left corner at x, y; every caller passes y = screenHeight -
	 * STATUS_BAR_HEIGHT.
	 */
	private void drawStatusBar(Graphics g,int x,int y)
	{
		g.drawImage(statusImages[0],x,y,0);
		
		if (animTick%10==0)
		{
			g.drawImage(statusImages[4],x+8,y+6,Graphics.VCENTER|Graphics.HCENTER);
			g.drawImage(statusImages[4],x+48,y+5,Graphics.VCENTER|Graphics.HCENTER);
		}
		g.drawImage(statusImages[2],x+4,y+19,Graphics.TOP|Graphics.LEFT);
		g.setColor(0x000000);
		g.drawString("爱德华",x+34,y+23,Graphics.TOP|Graphics.LEFT);
		// The name is locationNames[mapId][floor], so each map needs one name per floor that
		// loadMap gives it.
		g.drawString(locationNames[mapId][floor],x+130,y+15,Graphics.TOP|Graphics.HCENTER);

		// The black rectangle is the empty life bar; the clipped image drawn over it is the filled
		// part.
		g.fillRect(x+89,y+37,83,10);
		// The bar fills in proportion to life/maxLife across 83 px. Example: 6 of 12
		// gives 41 px. maxLife must not be 0.
		g.setClip(x+89,y+37,hero.life*83/hero.maxLife,10);
		g.drawImage(statusImages[1],x+89,y+37,Graphics.TOP|Graphics.LEFT);
		g.setClip(0,0,screenWidth,screenHeight);
		
		++animTick;
	}

	/**
	 * Rebuilds the whole view from tileMaps into backBuffer and copies it to mapBuffer; used after
	 * loading, floor changes and scenes, where drawMap's shift-and-patch update would keep stale
	 * pixels.
	 */
	private void redrawMapBuffer()
	{
		backGraphics.setColor(0,0,0);
		backGraphics.fillRect(0,0,screenWidth,screenHeight);
		
		// A map smaller than the view in either direction is drawn whole at the negative camera
		// offset that centerCamera set, which centres it.
		if (mapWidths[floor]<viewWidth||mapHeights[floor]<viewHeight)
		{
			int mapWidthTiles=mapWidths[floor]/16;
			int mapHeightTiles=mapHeights[floor]/16;
			for (int drawCol=0;drawCol<mapWidthTiles;++drawCol)
				for (int drawRow=0;drawRow<mapHeightTiles;++drawRow)
					if (tileMaps[floor][drawCol][drawRow]>0)
					{
						backGraphics.setClip(-cameraX+drawCol*16,-cameraY+drawRow*16,16,16);
						// The sheet is shifted up by (value-1)*16 so the clip shows that tile; for
						// value 3 the sheet is drawn 32 pixels higher.
						backGraphics.drawImage(tileSheet,-cameraX+drawCol*16-0,-cameraY+drawRow*16-(tileMaps[floor][drawCol][drawRow]-1)*16,0);
					}
			backGraphics.setClip(0,0,screenWidth,screenHeight);
		}
		else
		{
			// Partial tiles at the edges need one more column or row; cameraX 40 gives offset 8,
			// first column 2 and 12 columns instead of 11.
			int cornerOffsetX=cameraX%16;
			int cornerOffsetY=cameraY%16;
			int drawColCount=cornerOffsetX==0?viewWidth/16:viewWidth/16+1;
			int drawRowCount=cornerOffsetY==0?viewHeight/16:viewHeight/16+1;
			int firstDrawCol=cameraX/16;
			int firstDrawRow=cameraY/16;
			for (int drawCol=0;drawCol<drawColCount;++drawCol)
				for (int drawRow=0;drawRow<drawRowCount;++drawRow)
					if (tileMaps[floor][firstDrawCol+drawCol][firstDrawRow+drawRow]>0)
					{
						backGraphics.setClip(-cornerOffsetX+drawCol*16,-cornerOffsetY+drawRow*16,16,16);
						backGraphics.drawImage(tileSheet,-cornerOffsetX+drawCol*16-0,-cornerOffsetY+drawRow*16-(tileMaps[floor][firstDrawCol+drawCol][firstDrawRow+drawRow]-1)*16,0);
					}
			backGraphics.setClip(0,0,screenWidth,screenHeight);
		}
		mapGraphics.drawImage(backBuffer,0,0,0);
	}
	/**
	 * Moves the camera with the hero and reuses the last map frame: mapBuffer is shifted by the
	 * scroll, only the exposed edge tiles are drawn, and the result goes back to mapBuffer before
	 * any sprite is drawn.
	 */
	private void drawMap()
	{
		// A negative camera means a small centred map, which never scrolls.
		if (cameraX<0)
			scrollDX=0;
		else if ((hero.posX-cameraX>viewWidth/2&&hero.dx>0)||(hero.posX-cameraX<viewWidth/2&&hero.dx<0))
		{
			// The camera moves only while the hero is past the view centre and moving away from
			// it, so it starts to follow once the hero reaches mid-view.
			cameraX+=hero.dx;
			scrollDX=hero.dx;
			if (cameraX<0)
			{
				scrollDX-=cameraX;
				cameraX=0;
			}
			else if (cameraX>mapWidths[floor]-viewWidth)
			{
				// Clamping also trims the scroll: width 800 gives a limit of 624, so from 622 with
				// dx 4 the camera stops at 624 and scrollDX becomes 2.
				scrollDX-=cameraX-(mapWidths[floor]-viewWidth);
				cameraX=mapWidths[floor]-viewWidth;
			}
		}
		else
			scrollDX=0;
		
		// Same rule on the vertical axis, clamped to mapHeights minus viewHeight.
		if (cameraY<0)
			scrollDY=0;
		else if ((hero.posY-cameraY>viewHeight/2&&hero.dy>0)||(hero.posY-cameraY<viewHeight/2&&hero.dy<0))
		{
			cameraY+=hero.dy;
			scrollDY=hero.dy;
			if (cameraY<0)
			{
				scrollDY-=cameraY;
				cameraY=0;
			}
			else if (cameraY>mapHeights[floor]-viewHeight)
			{
				scrollDY-=cameraY-(mapHeights[floor]-viewHeight);
				cameraY=mapHeights[floor]-viewHeight;
			}
		}
		else
			scrollDY=0;

		backGraphics.setColor(0,0,0);
		backGraphics.fillRect(0,0,screenWidth,screenHeight);
		// Drawing at the negated scroll moves the old pixels opposite to the camera, leaving an
		// uncovered strip at the leading edge.
		backGraphics.drawImage(mapBuffer,-scrollDX,-scrollDY,0);
		
		// The same tile grid as redrawMapBuffer, so patched tiles line up with the shifted image.
		int cornerOffsetX=cameraX%16;
		int cornerOffsetY=cameraY%16;
		int drawColCount=cornerOffsetX==0?viewWidth/16:viewWidth/16+1;
		int drawRowCount=cornerOffsetY==0?viewHeight/16:viewHeight/16+1;
		int firstDrawCol=cameraX/16;
		int firstDrawRow=cameraY/16;

		//draw only the newly exposed tile columns and rows
		if (scrollDX>0)
		{
			// The two rightmost visible columns are repainted, covering the new strip and the
			// partial column next to it; this holds while one frame's scroll fits within those two
			// columns.
			for (int drawRow=0;drawRow<drawRowCount;++drawRow)
			{
				if (tileMaps[floor][firstDrawCol+drawColCount-2][firstDrawRow+drawRow]>0)
				{
					backGraphics.setClip(-cornerOffsetX+(drawColCount-2)*16,-cornerOffsetY+drawRow*16,16,16);
					backGraphics.drawImage(tileSheet,-cornerOffsetX+(drawColCount-2)*16-0,-cornerOffsetY+drawRow*16-(tileMaps[floor][firstDrawCol+drawColCount-2][firstDrawRow+drawRow]-1)*16,0);
				}
				
				if (tileMaps[floor][firstDrawCol+drawColCount-1][firstDrawRow+drawRow]>0)
				{
					backGraphics.setClip(-cornerOffsetX+(drawColCount-1)*16,-cornerOffsetY+drawRow*16,16,16);
					backGraphics.drawImage(tileSheet,-cornerOffsetX+(drawColCount-1)*16-0,-cornerOffsetY+drawRow*16-(tileMaps[floor][firstDrawCol+drawColCount-1][firstDrawRow+drawRow]-1)*16,0);
				}
			}
			backGraphics.setClip(0,0,screenWidth,screenHeight);
		}
		else if (scrollDX<0)
		{
			// A leftward scroll repaints the first two columns.
			for (int drawRow=0;drawRow<drawRowCount;++drawRow)
			{
				if (tileMaps[floor][firstDrawCol][firstDrawRow+drawRow]>0)
				{
					backGraphics.setClip(-cornerOffsetX,-cornerOffsetY+drawRow*16,16,16);
					backGraphics.drawImage(tileSheet,-cornerOffsetX-0,-cornerOffsetY+drawRow*16-(tileMaps[floor][firstDrawCol][firstDrawRow+drawRow]-1)*16,0);
				}
				
				if (tileMaps[floor][firstDrawCol+1][firstDrawRow+drawRow]>0)
				{
					backGraphics.setClip(-cornerOffsetX+16,-cornerOffsetY+drawRow*16,16,16);
					backGraphics.drawImage(tileSheet,-cornerOffsetX+16-0,-cornerOffsetY+drawRow*16-(tileMaps[floor][firstDrawCol+1][firstDrawRow+drawRow]-1)*16,0);
				}
			}
			backGraphics.setClip(0,0,screenWidth,screenHeight);
		}

		// An upward scroll repaints the top two rows.
		if (scrollDY<0)
		{
			for (int drawCol=0;drawCol<drawColCount;++drawCol)
			{
				if (tileMaps[floor][firstDrawCol+drawCol][firstDrawRow]>0)
				{
					backGraphics.setClip(-cornerOffsetX+drawCol*16,-cornerOffsetY,16,16);
					backGraphics.drawImage(tileSheet,-cornerOffsetX+drawCol*16-0,-cornerOffsetY-(tileMaps[floor][firstDrawCol+drawCol][firstDrawRow]-1)*16,0);
				}
				
				if (tileMaps[floor][firstDrawCol+drawCol][firstDrawRow+1]>0)
				{
					backGraphics.setClip(-cornerOffsetX+drawCol*16,-cornerOffsetY+16,16,16);
					backGraphics.drawImage(tileSheet,-cornerOffsetX+drawCol*16-0,-cornerOffsetY+16-(tileMaps[floor][firstDrawCol+drawCol][firstDrawRow+1]-1)*16,0);
				}
			}
			backGraphics.setClip(0,0,screenWidth,screenHeight);
		}
		// A downward scroll repaints the two bottom rows.
		if (scrollDY>0)
		{
			for (int drawCol=0;drawCol<drawColCount;++drawCol)
			{
				if (tileMaps[floor][firstDrawCol+drawCol][firstDrawRow+drawRowCount-2]>0)
				{
					backGraphics.setClip(-cornerOffsetX+drawCol*16,-cornerOffsetY+(drawRowCount-2)*16,16,16);
					backGraphics.drawImage(tileSheet,-cornerOffsetX+drawCol*16-0,-cornerOffsetY+(drawRowCount-2)*16-(tileMaps[floor][firstDrawCol+drawCol][firstDrawRow+drawRowCount-2]-1)*16,0);
				}
				
				if (tileMaps[floor][firstDrawCol+drawCol][firstDrawRow+drawRowCount-1]>0)
				{
					backGraphics.setClip(-cornerOffsetX+drawCol*16,-cornerOffsetY+(drawRowCount-1)*16,16,16);
					backGraphics.drawImage(tileSheet,-cornerOffsetX+drawCol*16-0,-cornerOffsetY+(drawRowCount-1)*16-(tileMaps[floor][firstDrawCol+drawCol][firstDrawRow+drawRowCount-1]-1)*16,0);
				}
				
			}
			backGraphics.setClip(0,0,screenWidth,screenHeight);
		}
		
		// Copying now, before sprites are drawn, keeps mapBuffer map-only for the next shift.
		mapGraphics.drawImage(backBuffer,0,0,0);
	}
	
	/**** UTILITY METHODS ****/

	//update the commands based on state
	private void setCommands(int targetState)
	{
		// Removes the set installed under commandState, then adds the set for targetState, so
		// command sets must be changed only through this method.
		switch (commandState)
		{
		case 0:
			removeCommand(selectCommand);
			break;
		case 1:
			removeCommand(blankCommand);
			removeCommand(backCommand);
			break;
		case 2:
			removeCommand(blankCommand);
			removeCommand(menuCommand);
			break;
		case 3:
			removeCommand(useCommand);
			removeCommand(backCommand);
			break;
		case 4:
			removeCommand(blankCommand);
			removeCommand(skipCommand);
			break;
		case 5:
			removeCommand(selectCommand);
			removeCommand(backCommand);
			break;
		case 10:
			removeCommand(downloadCommand);
			removeCommand(exitCommand);
			break;
		}
		switch (targetState)
		{
		case 0:
			addCommand(selectCommand);
			break;
		case 1:
			addCommand(blankCommand);
			addCommand(backCommand);
			break;
		case 2:
			addCommand(blankCommand);
			addCommand(menuCommand);
			break;
		case 3:
			addCommand(useCommand);
			addCommand(backCommand);
			break;
		case 4:
			addCommand(blankCommand);
			addCommand(skipCommand);
			break;
		case 5:
			addCommand(selectCommand);
			addCommand(backCommand);
			break;
		case 10:
			addCommand(downloadCommand);
			addCommand(exitCommand);
			break;
		}
		// Recorded so updateCommands calls this only when the set actually changes.
		commandState=targetState;
	}
	/**
	 * Maps the state to a command set: menus and settings get select, help and record pages back,
	 * play the menu key, items use and back, the prompt download and exit.
	 */
	private void updateCommands()
	{
		switch (state)
		{
		case 1:
		case 2:
		case 4:
			if (commandState!=0) setCommands(0);
			break;
		case 3:
		case 8:
			if (commandState!=1) setCommands(1);
			break;
		case 5:
			if (commandState!=2) setCommands(2);
			break;
		case 6:
			if (commandState!=3) setCommands(3);
			break;
		case 10: // download state
			if (commandState!=10) setCommands(10);
			break;
		// Logo, dialogue, scene and loading states get no commands.
		default:
			if (commandState!=-1) setCommands(-1);
			break;
		}
	}

	//switch game state
	private void applyStateChange()
	{
		// Runs the work for leaving the current state towards nextState, then switches; enterState
		// sets state to -1 while loading, and the assignment at the end replaces that.
		if (nextState!=state)
		{
			switch (state)
			{
			// Leaving the logos loads the shared images and checks for a save; this happens once.
			case 0:
				cursor=0;
				hasSave=hasRecord("save");
				loadCommonImages();
				break;
			case 1:
				switch (nextState)
				{
				case 3:
				case 4:
					cursor=0;
					break;
				// Starting play clears input and any pending story, frees the menu background,
				// then either resets everything for a new game or reads the save, before loading
				// the play resources.
				case 5:
					pendingKey=0;
					storyId=-1;
					leaveState((byte)1);
					if (newGame)
					{
						mapId=0;
						floor=0;
						hero.reset();
						// A new game starts at pixel (40, 752), tile (2, 47), on map 0 floor 0
						// with facing 1.
						hero.spawn(40,752,(byte)1);
						inventory.reset();
						storyFlags.reset();
						resetActors();
					}
					else
					{
						// loadGame must run before enterState(5), since loadMap inside it reads
						// the restored mapId.
						loadGame("save");
					}
					enterState((byte)5);
					// A new game starts its music when the opening dialogue ends instead.
					if (!newGame) playMusic();
					// Camera and map buffer are built only after the map is loaded, as both read
					// mapWidths and tileMaps.
					centerCamera();
					redrawMapBuffer();
					break;
				}
				break;
			case 2:
				switch (nextState)
				{
				case 1:
					stopMusic();
					// Leaving play through the game menu saves the current position and progress.
					saveGame("save");
					cursor=0;
					hasSave=hasRecord("save");
					leaveState((byte)5);
					enterState((byte)1);
					break;
				case 3:
				case 4:
					cursor=0;
					break;
				case 5:
					pendingKey=0;
					break;
				// Opening items frees the play resources and loads the icons; the way back through
				// state 6 to 5 loads the play resources again.
				case 6:
					menuTab=0;
					menuItem=0;
					inventory.scrollX=98;
					menuColumn=0;
					leaveState((byte)5);
					enterState((byte)6);
					break;
				}
				break;
			case 3:
			case 4:
				cursor=0;
				break;
			case 5:
				switch (nextState)
				{
				// Death comes back this way; unlike the game-menu path it does not save.
				case 1:
					stopMusic();
					cursor=0;
					hasSave=hasRecord("save");
					leaveState((byte)5);
					enterState((byte)1);
					break;
				case 2:
					cursor=0;
					break;
				case 6:
					menuTab=0;
					menuItem=0;
					inventory.scrollX=98;
					menuColumn=0;
					leaveState((byte)5);
					enterState((byte)6);
					break;
				// Opening a dialogue loads the first segment of the current story from
				// segmentTable.
				case 7:
					segmentIndex=0;
					segmentCount=StoryFlags.segmentTable[storyId].length/3;
					segmentStart=StoryFlags.segmentTable[storyId][segmentIndex*3];
					segmentEnd=StoryFlags.segmentTable[storyId][segmentIndex*3+1];
					portraitIndex=StoryFlags.segmentTable[storyId][segmentIndex*3+2];
					cursor=segmentStart;
					break;
				}
				break;
			case 6:
				switch (nextState)
				{
				case 5:
					pendingKey=0;
					leaveState((byte)6);
					enterState((byte)5);
					break;
				case 8:
					cursor=0;
					break;
				}
				break;
			// When the dialogue ends the story chain is followed; a linked story leaves storyId at
			// zero or above, so the next play frame starts it.
			case 7:
				resolveStoryId();
				pendingKey=0;
				// The end of the opening dialogue starts the music and stops runGameLoop from
				// restarting the opening story.
				if (newGame)
				{
					playMusic();
					newGame=false;
				}
				break;
			case 8:
				inventory.scrollX=98;
				break;
			case 9:
				resolveStoryId();
				pendingKey=0;
				// The scene drew over mapBuffer, so it is rebuilt before play resumes.
				redrawMapBuffer();
				break;
			default:
			}
			state=nextState;
		}
	}

	//地图与屏幕的位置关系
	private void centerCamera()
	{
		// Example: a map 160 pixels wide gives cameraX (160-176)/2 = -8, so the map is drawn 8
		// pixels in from the left edge.
		if (mapWidths[floor]<viewWidth||mapHeights[floor]<viewHeight)
		{
			cameraX=(mapWidths[floor]-viewWidth)/2;
			cameraY=(mapHeights[floor]-viewHeight)/2;
		}
		else
		{
			// Otherwise the hero is centred and the camera clamped to the map: a hero at x 40
			// gives -48, clamped to 0.
			cameraX=hero.posX-viewWidth/2;
			if (cameraX<0) cameraX=0;
			else if (cameraX>mapWidths[floor]-viewWidth) cameraX=mapWidths[floor]-viewWidth;
			cameraY=hero.posY-viewHeight/2;
			if (cameraY<0) cameraY=0;
			else if (cameraY>mapHeights[floor]-viewHeight) cameraY=mapHeights[floor]-viewHeight;
		}
	}

	/**
	 * Finds a door in eventTable under the hero's foot box and, unless enemies lock it, saves,
	 * queues any door story, moves to the target map or floor and respawns the hero; returns false
	 * when no door is used, including a locked one.
	 */
	public boolean checkTrigger(int x,int y,byte direction)
	{
		boolean isTriggerFound=false;
		byte nextMapId=0;
		byte nextFloor=0;
		int heroX=0;
		int heroY=0;
		// The foot box spans x-5 to x+5 and y to y+7, the same box canMoveTo tests.
		int left=x-5;
		int right=x+5;
		int top=y;
		int bottom=y+7;
		for (int i=0;i<eventTable.length;++i)
		{
			// Rows match on map, floor and facing, where 4 in the facing column matches any
			// facing.
			if (mapId==eventTable[i][0]&&floor==eventTable[i][1]&&(direction==eventTable[i][4]||eventTable[i][4]==4))
			{
				int otherLeft=eventTable[i][2]*16;
				int otherTop=eventTable[i][3]*16;
				// Inclusive overlap with the 16-pixel door tile: row {0,0,4,28,0,1,0,4,9,-1} is
				// hit by boxes reaching pixels 64 to 80 across and 448 to 464 down on map 0 floor
				// 0, and leads to map 1 floor 0.
				if (left<=otherLeft+16&&otherLeft<=right&&top<=otherTop+16&&otherTop<=bottom)
				{
					// Column 9 is a story flag the door requires, -1 for none; while that flag is
					// unset the row is passed over and the search goes on.
					if (eventTable[i][9]<0) isTriggerFound=true;
					else if (storyFlags.flags[eventTable[i][9]]) isTriggerFound=true;
	
					if (isTriggerFound)
					{
						if (remainingEnemies==0)
						{
							nextMapId=eventTable[i][5];
							nextFloor=eventTable[i][6];
							// Targets are tiles converted to the tile centre: tile (4, 9) gives
							// pixel (72, 152).
							heroX=eventTable[i][7]*16+8;
							heroY=eventTable[i][8]*16+8;
							break;
						}
						//enemies left: the exit is locked
						storyId=42;
						// Story 42 is queued for runGameLoop and the search ends without using the
						// door.
						isTriggerFound = false;
						break;
					}
				}
			}
		}

		if (isTriggerFound)
		{
			// Saved before mapId and floor change, so a continue starts at the door just used.
			saveGame("save");
			
			//check and register specific story triggers:
			for (int i=0;i<StoryFlags.doorRules.length;++i)
			{
				// doorRules columns: from map, from floor, to map, to floor, story id, required
				// flag (-1 for none); a story is chosen only while its own flag is unset, and a
				// later matching rule overrides an earlier one.
				if (mapId==StoryFlags.doorRules[i][0]&&floor==StoryFlags.doorRules[i][1]&&nextMapId==StoryFlags.doorRules[i][2]&&nextFloor==StoryFlags.doorRules[i][3]&&!storyFlags.flags[StoryFlags.doorRules[i][4]])
				{
					if (StoryFlags.doorRules[i][5]<0) storyId=StoryFlags.doorRules[i][4];
					else if (storyFlags.flags[StoryFlags.doorRules[i][5]]) storyId=StoryFlags.doorRules[i][4];
				}
			}
			
			// A floor change within a map only switches floor, since every floor is already
			// loaded; enemies, shots and bullets stay in their pools.
			if (nextMapId==mapId)
			{
				floor=nextFloor;
			}
			else
			{
				mapId=nextMapId;
				floor=nextFloor;
				// Target 10 frees and reloads the map, enemy and scenery resources and clears
				// every pool without changing state.
				leaveState((byte)10);
				enterState((byte)10);
				pendingKey=0;
				// The tune follows the new mapId; during the opening story the music starts when
				// that story ends.
				if (!newGame) playMusic();
			}
			// hero.facing is passed through unchanged, so the hero keeps the value the door's
			// facing column was matched against.
			hero.spawn(heroX,heroY,hero.facing);
			centerCamera();
			redrawMapBuffer();
		}
		return isTriggerFound;
	}

	//检查障碍物 Check the position is free of obstructions.
	public boolean canMoveTo(int x,int y)
	{
		// Tests the hero's foot box at the proposed position; tile indices are the box edges
		// divided by 16.
		int heroLeft=x-5;
		int heroRight=x+5;
		int heroTop=y;
		int heroBottom=y+7;
		// Besides staying inside the map, the top of the box must lie at least 25 pixels below the
		// map's top edge.
		if (heroLeft<0||heroRight>=mapWidths[floor]||heroTop-25<0||heroBottom>=mapHeights[floor])
		{
			return false;
		}

		int checkLeft=heroLeft/16;
		int checkRight=heroRight/16;
		int checkTop=heroTop/16;
		int checkBottom=heroBottom/16;
		for (int i=checkLeft;i<=checkRight;++i)
			for (int j=checkTop;j<=checkBottom;++j)
			{
				// Any covered tile whose value has a positive tileFlags entry blocks.
				if (tileFlags[tileMaps[floor][i][j]]>0) return false;
			}
		for (int i=0;i<Scenery.entries.length;++i)
		{
			// Scenery.entries columns used: 0 visibility index, 1 map, 2 floor, 3 column, 4 row; a
			// visible entry on a covered tile blocks.
			if (scene.visible[Scenery.entries[i][0]]&&mapId==Scenery.entries[i][1]&&floor==Scenery.entries[i][2]&&checkLeft<=Scenery.entries[i][3]&&Scenery.entries[i][3]<=checkRight&&checkTop<=Scenery.entries[i][4]&&Scenery.entries[i][4]<=checkBottom)
				return false;
		}
		return true;
	}
	
	//检查障碍物 Check the position is free of obstructions.
	public boolean canMoveBox(int x,int y,short[] box)
	{
		// box[4] and box[5] offset the box from the position, box[2] and box[3] give its width and
		// height; offsets 5 and 0 with size 10 by 7 give the same box as canMoveTo.
		int heroLeft=x-box[4];
		int heroRight=heroLeft+box[2];
		int heroTop=y-box[5];
		int heroBottom=heroTop+box[3];
		// The bounds test has no extra top margin, unlike canMoveTo.
		if (heroLeft<0||heroRight>=mapWidths[floor]||heroTop<0||heroBottom>=mapHeights[floor])
		{
			return false;
		}

		int checkLeft=heroLeft/16;
		int checkRight=heroRight/16;
		int checkTop=heroTop/16;
		int checkBottom=heroBottom/16;
		for (int i=checkLeft;i<=checkRight;++i)
			for (int j=checkTop;j<=checkBottom;++j)
			{
				if (tileFlags[tileMaps[floor][i][j]]>0) return false;
			}
		for (int i=0;i<Scenery.entries.length;++i)
		{
			if (scene.visible[Scenery.entries[i][0]]&&mapId==Scenery.entries[i][1]&&floor==Scenery.entries[i][2]&&checkLeft<=Scenery.entries[i][3]&&Scenery.entries[i][3]<=checkRight&&checkTop<=Scenery.entries[i][4]&&Scenery.entries[i][4]<=checkBottom)
				return false;
		}
		return true;
	}

	//在指定位置自动触发对话或事件
	//Story trigger parameters:
	//0,map id;1,floor;2,x;3,y;4,facing (4 = any);5,story id;6,required flag;7,blocking flag;
	private void checkStoryTrigger()
	{
		// Does nothing while a story is already pending.
		if (storyId>=0) return;
		
		for (int i=0;i<StoryFlags.storyTriggers.length;++i)
		{
			// The match uses the tile under the hero's position and its facing.
			if (mapId==StoryFlags.storyTriggers[i][0]&&floor==StoryFlags.storyTriggers[i][1]&&hero.posX/16==StoryFlags.storyTriggers[i][2]&&hero.posY/16==StoryFlags.storyTriggers[i][3]&&(hero.facing==StoryFlags.storyTriggers[i][4]||StoryFlags.storyTriggers[i][4]==4))
			{
				// Rows are checked in order, so a later matching row overrides an earlier one.
				if (StoryFlags.storyTriggers[i][6]<0) storyId=StoryFlags.storyTriggers[i][5];
				else if (storyFlags.flags[StoryFlags.storyTriggers[i][6]]) storyId=StoryFlags.storyTriggers[i][5];
				
				// A set blocking flag cancels the story even when the required flag matched.
				if (StoryFlags.storyTriggers[i][7]>=0&&storyFlags.flags[StoryFlags.storyTriggers[i][7]]) storyId=-1;
			}
		}
	}

	/**
	 * Follows storyLinks, whose column 1 is the story just finished and column 0 the next story;
	 * the first matching row wins, and with none storyId becomes -1.
	 */
	private void resolveStoryId()
	{
		byte nextStoryId=-1;
		for (int i=0;i<StoryFlags.storyLinks.length;++i)
		{
			if (StoryFlags.storyLinks[i][1]==storyId)
			{
				nextStoryId=StoryFlags.storyLinks[i][0];
				break;
			}
		}
		if (nextStoryId>=0) storyId=nextStoryId;
		else storyId=-1;
	}
	
	//随机走向玩家
	private void steerEnemy(byte cur)
	{
		// randomRange(1,11) gives 1 to 10 and randomRange(11,21) gives 11 to 20; their sum exceeds
		// 25 for 15 of the 100 pairs, so the enemy steers horizontally 15% of the time and
		// vertically otherwise.
		if (randomRange(1,11)+randomRange(11,21)>25)
		{
			// Direction d pairs with state d+1, as in handleHeroInput; an enemy already holding
			// that direction gets state 0 instead, and equal coordinates on the chosen axis change
			// nothing.
			if (enemies[cur].posX<hero.posX)
			{
				if (enemies[cur].direction==1)
					enemies[cur].setState((byte)0);
				else
					enemies[cur].setState((byte)2);
			}
			else if (enemies[cur].posX>hero.posX)
			{
				if (enemies[cur].direction==3)
					enemies[cur].setState((byte)0);
				else
					enemies[cur].setState((byte)4);
			}
		}
		else
		{
			if (enemies[cur].posY<hero.posY)
			{
				if (enemies[cur].direction==2)
					enemies[cur].setState((byte)0);
				else
					enemies[cur].setState((byte)3);
			}
			else if (enemies[cur].posY>hero.posY)
			{
				if (enemies[cur].direction==0)
					enemies[cur].setState((byte)0);
				else
					enemies[cur].setState((byte)1);
			}
		}
	}
	//随机动作
	private void chooseEnemyAnim(byte cur)
	{
		// r runs from 1 to 20: states 0, 2, 4 and 1 get three values each (15%), state 3 gets six
		// (30%), and 7 and 14 give state 5 (10%).
		byte r=randomRange(1,21);
		if (r==1||r==8||r==15)
			enemies[cur].setState((byte)0);
		else if (r==2||r==9||r==16)
			enemies[cur].setState((byte)2);
		else if (r==3||r==10||r==17)
			enemies[cur].setState((byte)4);
		else if (r==4||r==11||r==18)
			enemies[cur].setState((byte)1);
		else if (r==5||r==12||r==19)
			enemies[cur].setState((byte)3);
		else if (r==6||r==13||r==20)
			enemies[cur].setState((byte)3);
		else
			enemies[cur].setState((byte)5);
	}
	//敌人是否在屏幕内
	private boolean isEnemyOnScreen(int index)
	{
		// A partial horizontal overlap with the view is enough, but vertically the whole box must
		// be inside it.
		if (enemies[index].right>cameraX&&enemies[index].left<cameraX+viewWidth&&enemies[index].top>cameraY&&enemies[index].bottom<cameraY+viewHeight)
			return true;
		return false;
	}

	//updateEnemies
	private void updateEnemies()
	{
		// Every active enemy is updated each frame, whether on screen or not.
		for (byte i=0;i<enemyCount;++i)
		{
			if (enemies[i].active)
			{
				if (enemies[i].idle&&isEnemyOnScreen(i))
				{
					// Three independent 15% rolls in order: apply a queued state (-1 means
					// none), steer toward the hero, or pick a random action. Only awake enemies on
					// screen decide; all active enemies still update.
					if (randomRange(1,11)+randomRange(11,21)>25&&enemies[i].state!=-1)
						enemies[i].setState(enemies[i].state);
					else if (randomRange(1,11)+randomRange(11,21)>25)
						steerEnemy(i);
					else if (randomRange(1,11)+randomRange(11,21)>25)
						chooseEnemyAnim(i);
				}
				// Runs after any state choice above, so a new state takes effect on the same
				// frame.
				enemies[i].update();
			}
		}
	}

	//Z-sort player and enemies by y so nearer sprites are drawn last
	private byte[] sortEnemiesByY()
	{
		// One slot per enemy plus one for the hero at index enemyCount.
		byte[] sortRegister=new byte[enemyCount+1];
		int[] yRegister=new int[enemyCount+1];
		for (byte i=0;i<enemyCount;++i)
		{
			// Inactive enemies get y -100 so they sort to the front, where the draw loop skips
			// them.
			yRegister[i]=-100;
			sortRegister[i]=i;
			if (enemies[i].active) yRegister[i]=enemies[i].posY;
		}
		yRegister[enemyCount]=hero.posY;
		sortRegister[enemyCount]=enemyCount;

		byte temp;
		int temp2;
		// Bubble sort ascending by y; swapping only on a strict greater-than keeps equal values in
		// index order, so at equal y the hero, last by index, is drawn over the enemies.
		for (int i=enemyCount+1;--i>=0;)
		{
			for (int j=0;j<=i-1;++j)
			{
				if (yRegister[j]>yRegister[j+1])
				{
					temp2=yRegister[j];
					yRegister[j]=yRegister[j+1];
					yRegister[j+1]=temp2;
					temp=sortRegister[j];
					sortRegister[j]=sortRegister[j+1];
					sortRegister[j+1]=temp;
				}
			}
		}
		return sortRegister;
	}
	/**
	 * Acts on the selected entry of the current tab; an empty tab does nothing.
	 */
	private void useItem()
	{
		if (inventory.slots[menuTab].length>0)
		{
			switch (menuTab)
			{
				// Tab 0 passes the item id to hero.setLevel and returns to play.
				case 0:
					hero.setLevel(inventory.slots[menuTab][menuItem]);
					prevState=state;
					nextState=5;
					break;
				case 1:
					// Tab 1 ids 5, 16, 17 and 19 open one of four documents as a record page;
					// other ids are tested against itemTriggers.
					switch (inventory.slots[menuTab][menuItem])
					{
					case 5:
						messages=Inventory.dialogues[0];
						prevState=state;
						nextState=8;
						return;
					case 16:
						messages=Inventory.dialogues[1];
						prevState=state;
						nextState=8;
						return;
					case 17:
						messages=Inventory.dialogues[2];
						prevState=state;
						nextState=8;
						return;
					case 19:
						messages=Inventory.dialogues[3];
						prevState=state;
						nextState=8;
						return;
					default:
						// itemTriggers columns: map, floor, tile column, tile row, facing (4 for
						// any), story id, required item id; a match consumes the item and returns
						// to play, and without one the item screen stays open.
						for (int i=0;i<StoryFlags.itemTriggers.length;++i)
						{
							if (mapId==StoryFlags.itemTriggers[i][0]&&floor==StoryFlags.itemTriggers[i][1]&&hero.posX/16==StoryFlags.itemTriggers[i][2]&&hero.posY/16==StoryFlags.itemTriggers[i][3]&&(hero.facing==StoryFlags.itemTriggers[i][4]||StoryFlags.itemTriggers[i][4]==4))
							{
								if (StoryFlags.itemTriggers[i][6]==inventory.slots[menuTab][menuItem]) storyId=StoryFlags.itemTriggers[i][5];
								
								if (storyId>=0)
								{
									inventory.removeItem(menuTab,inventory.slots[menuTab][menuItem]);
									prevState=state;
									nextState=5;
									break;
								}
							}
						}
						break;
					}
					break;
				case 2:
					switch (inventory.slots[menuTab][menuItem])
					{
						case 3:
							// Tab 2 entries restore life by 6 or 2, capped at maxLife.
							// Any other id is still removed.
							hero.life += 6;
							break;
						case 4:
							hero.life += 2;
							break;
					}
					if (hero.life > hero.maxLife) hero.life = hero.maxLife;
					inventory.removeItem(menuTab,inventory.slots[menuTab][menuItem]);
					prevState=state;
					nextState=5;
					break;
				// Example: journal entries with 3 and 5 lines give an 8-line message shown on
				// pages 0 and 1.
				case 3:
				{
					// Tab 3 joins the text of the first journalCount entries into one paged message;
					// the line count is the sum of their storyTextLengths.
					int total=0;
					for (int j=0;j<inventory.journalCount;++j)
					{
						total+=Inventory.storyTextLengths[inventory.journal[j]];
					}
					messages=new String[total];
					byte index=0;
					for (int j=0;j<inventory.journalCount;++j)
					{
						for (int k=0;k<Inventory.storyTextLengths[inventory.journal[j]];++k)
							messages[index++]=Inventory.storyTexts[inventory.journal[j]][k];
					}
					prevState=state;
					nextState=8;
					break;
				}
			}
		}
	}
	/**
	 * Runs once per play frame, before hero.update.
	 */
	private void handleHeroInput()
	{
		if (!hero.finished) return;
		
		// For direction groups the hero gets state facing+1 unless it already faces that way,
		// which gives state 0; pendingKey is kept, so a held key acts again each time the hero
		// finishes.
		switch (pendingKey)
		{
		case -20:
			hero.setState((byte)5);
			break;
		case -6:
			if (hero.facing!=2)
				hero.setState((byte)3);
			else
				hero.setState((byte)0);
			break;
		case -5:
			if (hero.facing!=1)
				hero.setState((byte)2);
			else
				hero.setState((byte)0);
			break;
		case -2:
			if (hero.facing!=3)
				hero.setState((byte)4);
			else
				hero.setState((byte)0);
			break;
		case -1:
			if (hero.facing!=0)
				hero.setState((byte)1);
			else
				hero.setState((byte)0);
			break;
		// The trigger search runs once per press; clearing pendingKey stops a held key from
		// repeating it.
		case 100:
			checkStoryTrigger();
			pendingKey=0;
			break;
		// Not cleared here; the return from state 6 to 5 clears pendingKey.
		case 110:
			prevState=state;
			nextState=6;
			break;
		// Uses the first tab-2 item with the same life rules as useItem; nextState 5 while already
		// in 5 causes no transition.
		case 120:
			if (inventory.slots[2].length>0)
			{
				switch (inventory.slots[2][0])
				{
					case 3:
						hero.life += 6;
						break;
					case 4:
						hero.life += 2;
						break;
				}
				if (hero.life > hero.maxLife) hero.life = hero.maxLife;
				inventory.removeItem(2,inventory.slots[2][0]);
				prevState=state;
				nextState=5;
			}
			pendingKey=0;
			break;
		}
	}
	//remove shots and bullets that left the map or hit an obstacle
	private void clearBlockedShots()
	{
		// Tests each shot's centre point and retires it when it is outside the map, on a blocking
		// tile, or on a tile with visible scenery.
		for (int i=0;i<shotCount;++i)
		{
			if (shots[i].active)
			{
				int checkLeft=shots[i].posX;
				int checkTop=shots[i].posY;
				if (checkLeft<0||checkLeft>=mapWidths[floor]||checkTop<0||checkTop>=mapHeights[floor])
					shots[i].active=false;
				else
				{
					checkLeft/=16;
					checkTop/=16;
					// Tiles with a flag of zero or less pass, leaving only the scenery test.
					if (tileFlags[tileMaps[floor][checkLeft][checkTop]]<=0)
					{
						for (int j=0;j<Scenery.entries.length;++j)
						{
							if (scene.visible[Scenery.entries[j][0]]&&mapId==Scenery.entries[j][1]&&floor==Scenery.entries[j][2]&&checkLeft==Scenery.entries[j][3]&&Scenery.entries[j][4]==checkTop)
							{
								shots[i].active=false;
								break;
							}
						}
					}
					else
						shots[i].active=false;
				}
			}
		}
		// The same test for the hero's bullets, which use x and y instead of posX and posY.
		for (int i=0;i<bulletCount;++i)
		{
			if (bullets[i].active)
			{
				int checkLeft=bullets[i].x;
				int checkTop=bullets[i].y;
				if (checkLeft<0||checkLeft>=mapWidths[floor]||checkTop<0||checkTop>=mapHeights[floor])
					bullets[i].active=false;
				else
				{
					checkLeft/=16;
					checkTop/=16;
					if (tileFlags[tileMaps[floor][checkLeft][checkTop]]<=0)
					{
						for (int j=0;j<Scenery.entries.length;++j)
						{
							if (scene.visible[Scenery.entries[j][0]]&&mapId==Scenery.entries[j][1]&&floor==Scenery.entries[j][2]&&checkLeft==Scenery.entries[j][3]&&Scenery.entries[j][4]==checkTop)
							{
								bullets[i].active=false;
								break;
							}
						}
					}
					else
						bullets[i].active=false;
				}
			}
		}
	}

	//子弹击中敌人，敌人子弹接触玩家
	private void checkHits()
	{
		// Box overlap is inclusive on all four sides; each hit also spawns effect 0 at the bullet.
		for (int i=0;i<bulletCount;++i)
		{
			if (bullets[i].active)
			{
				for (int j=0;j<enemyCount;++j)
				{
					// Damage equals the bullet's power.
					if (enemies[j].active&&bullets[i].left<=enemies[j].right&&bullets[i].right>=enemies[j].left&&bullets[i].top<=enemies[j].bottom&&bullets[i].bottom>=enemies[j].top)
					{
						spawnEffect((byte)0,bullets[i].x,bullets[i].y);
						enemies[j].health-=bullets[i].power;
						if (enemies[j].health<=0)
						{
							enemies[j].active=false;
							// On a kill with no story pending, 21 of the 100 random pairs exceed
							// 24, so story 43 is queued 21% of the time.
							if (storyId<0&&randomRange(1,11)+randomRange(11,21)>24) storyId=43;
						}
						bullets[i].active=false;
					}
				}
			}
		}
		// Enemy shots are tested against the hero's bound box rather than its foot box.
		for (int i=0;i<shotCount;++i)
		{
			if (shots[i].active&&shots[i].left<=hero.boundRight&&shots[i].right>=hero.boundLeft&&shots[i].top<=hero.boundBottom&&shots[i].bottom>=hero.boundTop)
			{
				spawnEffect((byte)0,shots[i].posX,shots[i].posY);
				// Shots that touch the hero subtract their power from life; at 0 or below
				// the hero is marked dead.
				hero.life-=shots[i].power;
				if (hero.life<=0) hero.alive=false;
				shots[i].active=false;
			}
		}
	}

	//被敌人攻击
	private void checkEnemyTouch()
	{
		// Contact damage is applied on every frame the boxes overlap, with an effect at the hero
		// each time.
		for (int i=0;i<enemyCount;++i)
		{
			if (enemies[i].active&&enemies[i].left<=hero.boundRight&&enemies[i].right>=hero.boundLeft&&enemies[i].top<=hero.boundBottom&&enemies[i].bottom>=hero.boundTop)
			{
				spawnEffect((byte)0,hero.posX,hero.posY);
				hero.life-=enemies[i].power;
				if (hero.life<=0) hero.alive=false;
			}
		}
	}

	/**** SPRITE MANAGEMENT ****/

	public void addMonster(int x,int y)
	{
		// Uses the current map's type; the monster is dropped when that type is -1 or all ten
		// slots are active.
		if (enemyType<0) return;
		for (byte i=0;i<enemyCount;++i)
		{
			if (!enemies[i].active)
			{
				enemies[i].setType(enemyType);
				enemies[i].spawn(x,y,(byte)0);
				return;
			}
		}
	}
	public void addMonsterOfType(int x,int y,byte type)
	{
		// Loads the sheet and 16 or 20 shot images for types 5 and 6. enemyType is unchanged, so
		// addMonster still uses the map's type.
		clearEnemySprites();
		switch (type)
		{
		case 5:
			enemySprite=loadImage("/enemy/"+type+"/enemy.png");
			shotImages=new Image[16];
			for (int i=0;i<16;++i)
				shotImages[i]=loadImage("/enemy/"+type+"/b"+i+".png");
			break;
		case 6:
			enemySprite=loadImage("/enemy/"+type+"/enemy.png");
			shotImages=new Image[20];
			for (int i=0;i<20;++i)
				shotImages[i]=loadImage("/enemy/"+type+"/b"+i+".png");
			break;
		}
		for (byte i=0;i<enemyCount;++i)
		{
			if (!enemies[i].active)
			{
				enemies[i].setType(type);
				enemies[i].spawn(x,y,(byte)0);
				return;
			}
		}
	}
	/**
	 * Takes the first finished effect; with all five running the request is dropped.
	 */
	public void spawnEffect(byte type,int x,int y)
	{
		for (byte i=0;i<effectCount;++i)
			if (effects[i].done)
			{
				effects[i].spawn(type,x,y);
				return;
			}
	}

	/**
	 * Counts active pool slots for the HUD; when none is left both counters go to 0 through
	 * setMonsterCount, which unlocks doors in checkTrigger and hides the HUD.
	 */
	private void countAliveEnemies()
	{
		aliveEnemies=0;
		
		for (int i=0;i<enemyCount;++i)
		{
			if (enemies[i].active) ++aliveEnemies;
		}
		if (aliveEnemies==0) setMonsterCount(aliveEnemies);
	}
	/**
	 * Arms or clears the enemy lock: doors work only while remainingEnemies is 0.
	 */
	public void setMonsterCount(byte count)
	{
		aliveEnemies=count;
		remainingEnemies=count;
	}

	/**
	 * Draws three single glyph cells of numberImage, each 10 pixels wide, by placing the strip so
	 * the wanted cell falls inside a small clip; alive 3 puts the strip at 176-30-30 = 116, so the
	 * clip at 146 shows pixels 30 to 39, cell 3.
	 */
	private void drawHud()
	{
		backGraphics.drawImage(enemyCountImage,screenWidth-20*3,0,Graphics.TOP|Graphics.LEFT);
		backGraphics.setClip(screenWidth-5*6,10,10,8);
		backGraphics.drawImage(numberImage,screenWidth-30-aliveEnemies*10,10,Graphics.TOP|Graphics.LEFT);
		// The middle clip always shows cell 10, the glyph at pixel 100 of the strip.
		backGraphics.setClip(screenWidth-5*4,10,8,8);
		backGraphics.drawImage(numberImage,screenWidth-20-10*10,10,Graphics.TOP|Graphics.LEFT);
		// The right clip shows remainingEnemies the same way.
		backGraphics.setClip(screenWidth-5*2,10,10,8);
		backGraphics.drawImage(numberImage,screenWidth-10-remainingEnemies*10,10,Graphics.TOP|Graphics.LEFT);
		backGraphics.setClip(0,0,screenWidth,screenHeight);
	}

	//载入当前地图
	private void loadMap()
	{
		try
		{
			// Floor count per map; map 6 reuses map 5's first floor file, its flag table and its
			// tile sheet.
			switch (mapId)
			{
				case 0:
				case 1:
				case 6:floorCount=1;break;
				case 2:floorCount=9;break;
				case 3:floorCount=8;break;
				case 4:floorCount=8;break;
				case 5:floorCount=3;break;
			}
			mapWidths=new int[floorCount];
			mapHeights=new int[floorCount];
			tileMaps=new short[floorCount][][];
			for (int i=0;i<floorCount;++i)
			{
				InputStream stream;
				// Floor files are named by map then floor, so map 2 floor 3 reads /map/map23.bin.
				if (mapId==6) stream=getClass().getResourceAsStream("/map/map50.bin");
				else stream=getClass().getResourceAsStream("/map/map"+mapId+i+".bin");
				DataInputStream input=new DataInputStream(stream);
				// Width and height are signed bytes counted in tiles, so a floor is at most 127
				// tiles (2032 pixels) on a side.
				byte pageWidth=input.readByte();
				byte pageHeight=input.readByte();
				mapWidths[i]=pageWidth*16;
				mapHeights[i]=pageHeight*16;
				// Bytes come row by row but are stored as [column][row]; (b+256)%256 makes them
				// unsigned, so byte -1 becomes tile 255.
				tileMaps[i]=new short[pageWidth][pageHeight];
				for (int j=0;j<pageHeight;++j)
					for (int k=0;k<pageWidth;++k)
						tileMaps[i][k][j]= (short) ((input.readByte()+256)%256);
				
				stream.close();
			}
			System.gc();
			Thread.yield();
			sleep(200);

			InputStream stream;
			if (mapId==6) stream=getClass().getResourceAsStream("/map/mapstatus5.bin");
			else stream=getClass().getResourceAsStream("/map/mapstatus"+mapId+".bin");
			DataInputStream input=new DataInputStream(stream);
			// The flag table is an unsigned count followed by one flag byte per tile value.
			int flagCount=(input.readByte()+256)%256;
			tileFlags=new byte[flagCount];
			for (int i=0;i<flagCount;++i)
				tileFlags[i]=input.readByte();
			stream.close();

			System.gc();
			Thread.yield();
			sleep(200);
			if (mapId==6) tileSheet=loadImage("/map/map5.png");
			else tileSheet=loadImage("/map/map"+mapId+".png");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Drops the references so a collection can free them; loadMap must run before any drawing
	 * reads them again.
	 */
	private void unloadMap()
	{
		mapWidths=null;
		mapHeights=null;
		tileMaps=null;
		tileFlags=null;
		tileSheet=null;
	}
	/**
	 * Map 4 uses type 1 and map 5 type 4; each sheet is read from the folder named by the type
	 * number.
	 */
	private void loadEnemySprites()
	{
		// Maps 1 and 6 have no enemy type (-1). Types 2..4 also load four shot images.
		enemyType=-1;
		switch (mapId)
		{
		case 0:enemyType=0;break;
		case 2:enemyType=2;break;
		case 3:enemyType=3;break;
		case 4:enemyType=1;break;
		case 5:enemyType=4;break;
		}
		switch (enemyType)
		{
		case 0:
		case 1:
			enemySprite=loadImage("/enemy/"+enemyType+"/enemy.png");
			break;
		case 2:
		case 3:
		case 4:
			enemySprite=loadImage("/enemy/"+enemyType+"/enemy.png");
			shotImages=new Image[4];
			for (int i=0;i<4;++i)
				shotImages[i]=loadImage("/enemy/"+enemyType+"/b"+i+".png");
			break;
		}
	}
	private void clearEnemySprites()
	{
		enemySprite=null;
		shotImages=null;
	}
	/**
	 * Frees every pool slot; used for a new game and for map changes.
	 */
	private void resetActors()
	{
		for (int i=0;i<enemyCount;++i)
			enemies[i].active=false;
		for (int i=0;i<shotCount;++i)
			shots[i].active=false;
		for (int i=0;i<bulletCount;++i)
			bullets[i].active=false;
		for (byte i=0;i<effectCount;++i)
			effects[i].done=true;
	}
	/**
	 * Loads the resources of one group with a progress bar: 1 menu, 5 play, 6 items, 10 a new map.
	 */
	private void enterState(byte target)
	{
		switch (target)
		{
		case 1:
			// state -1 makes paint add no overlay and keyPressed ignore keys while loading;
			// applyStateChange sets the real state afterwards.
			state=-1;
			drawLoading(0,5);
			drawLoading(1,5);
			menuBackground=loadImage("/menu/menubg.png");
			drawLoading(2,5);
			drawLoading(3,5);
			drawLoading(4,5);
			drawLoading(5,5);
			break;
		case 5:
			state=-1;
			// Play loads status images, portraits, hero images, the map, enemy images, scenery and
			// animation frames, in that order.
			drawLoading(0,6);
			statusImages=new Image[6];
			for (int i=0;i<6;++i)
				statusImages[i]=loadImage("/status/"+i+".png");
			
			drawLoading(1,6);
			portraits=new Image[2];
			for (int i=0;i<2;++i)
				portraits[i]=loadImage("/portrait/"+i+".png");
			
			drawLoading(2,6);
			hero.loadHeroImage();
			
			drawLoading(3,6);
			loadMap();
			
			drawLoading(4,6);
			loadEnemySprites();
			
			drawLoading(5,6);
			scene.loadImages();
			
			drawLoading(6,6);
			animFrames=new Image[3];
			for (int i=0;i<3;++i)
				animFrames[i]=loadImage("/animation/"+i+".png");
			break;
		case 6:
			state=-1;
			drawLoading(0,5);
			drawLoading(1,5);
			drawLoading(2,5);
			inventory.loadIcons();
			drawLoading(3,5);
			drawLoading(4,5);
			drawLoading(5,5);
			break;
		// Used by checkTrigger for map changes; state is not set to -1 here, so play keys still
		// reach pendingKey, which checkTrigger clears afterwards.
		case 10:
			drawLoading(0, 5);
			loadMap();
			drawLoading(1, 5);
			drawLoading(2, 5);
			loadEnemySprites();
			drawLoading(3, 5);
			drawLoading(4, 5);
			scene.loadImages();
			drawLoading(5, 5);
			break;
		}
		System.gc();
		Thread.yield();
	}
	//free the resources of the state being left
	private void leaveState(byte target)
	{
		// Frees what the matching enterState loaded, then asks for a collection.
		switch (target)
		{
		case 1:
			menuBackground=null;
			break;
		case 5:
			statusImages=null;
			portraits=null;
			hero.unloadHeroImage();
			unloadMap();
			clearEnemySprites();
			scene.unloadImages();
			animFrames=null;
			break;
		case 6:
			inventory.unloadIcons();
			break;
		// A map change also clears all pools, so no enemy, shot or bullet carries over to the new
		// map.
		case 10:
			unloadMap();
			clearEnemySprites();
			scene.unloadImages();
			resetActors();
			break;
		}
		System.gc();
		Thread.yield();
	}
	/**
	 * Loaded once when the logos end and not freed by leaveState: enemy counter, menu frames and
	 * words, game-over text, digits and the menu background.
	 */
	private void loadCommonImages()
	{
		drawLoading(0,5);
		enemyCountImage=loadImage("/enemy/ep.png");
		
		drawLoading(1,5);
		frameImages=new Image[7];
		for (byte i=0;i<7;++i)
			frameImages[i]=loadImage("/menu/menuframe/"+i+".png");

		drawLoading(2,5);
		wordImages=new Image[11];
		for (byte i=0;i<11;++i)
			wordImages[i]=loadImage("/menu/menuword/"+i+".png");
			
		drawLoading(3,5);
		overImage=loadImage("/overword.png");
		numberImage=loadImage("/num.png");

		drawLoading(4,5);
		menuBackground=loadImage("/menu/menubg.png");
		
		drawLoading(5,5);
		System.gc();
		Thread.yield();
	}

	/**
	 * Writes one byte stream in a fixed order that loadGame reads back in the same order; a change
	 * on either side needs the same change on the other.
	 */
	private void saveGame(String title)
	{
		try
		{
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			DataOutputStream output=new DataOutputStream(bytes);
			output.writeByte(mapId);
			output.writeByte(floor);
			output.writeByte(hero.alive?1:0);
			output.writeByte(hero.life);
			output.writeByte(hero.level);
			// Positions are stored as tile and remainder so each part fits a byte: posX 752 is
			// saved as 47 and 0.
			output.writeByte(hero.posX/16);
			output.writeByte(hero.posX%16);
			output.writeByte(hero.posY/16);
			output.writeByte(hero.posY%16);
			output.writeByte(hero.facing);
			// Each enemy takes one byte, plus five more for position and direction only when it is
			// active.
			for (int i=0;i<enemyCount;++i)
			{
				output.writeByte(enemies[i].active?1:0);
				if (enemies[i].active)
				{
					output.writeByte(enemies[i].posX/16);
					output.writeByte(enemies[i].posX%16);
					output.writeByte(enemies[i].posY/16);
					output.writeByte(enemies[i].posY%16);
					output.writeByte(enemies[i].direction);
				}
			}
            
			output.writeByte(remainingEnemies);
			output.writeByte(aliveEnemies);
			
			// Each of the four tabs is a count followed by that many item ids.
			for (int i=0;i<4;++i)
			{
				byte count=(byte)(inventory.slots[i].length);
				output.writeByte(count);
				for (int j=0;j<count;++j)
				{
					output.writeByte(inventory.slots[i][j]);
				}
			}

			output.writeByte(inventory.journalCount);
			for (int i=0;i<inventory.journalCount;++i)
				output.writeByte(inventory.journal[i]);

			// One byte per flag, for as many flags as StoryFlags.segmentTable has rows.
			for (int i = 0; i < StoryFlags.segmentTable.length; ++i)
				output.writeByte(storyFlags.flags[i]?1:0);

			byte[] data=bytes.toByteArray();
			output.close();
			// Always record id 1 of the store named by title.
			writeRecord(title,data,1);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Mirrors saveGame field by field; called only from the transition into play, before its
	 * resources load.
	 */
	private void loadGame(String title)
	{
		try
		{
			byte[] data=readRecord(title,1);

			ByteArrayInputStream bytes=new ByteArrayInputStream(data);
			DataInputStream input=new DataInputStream(bytes);
			mapId=input.readByte();
			// Sets enemyType from the saved map, which the restored monsters take below.
			loadEnemySprites();
			floor=input.readByte();
			hero.alive=input.readByte()>0;
			hero.life=input.readByte();
			hero.level=input.readByte();
			// Position is rebuilt as tile*16 plus remainder: 47 and 0 give 752.
			hero.posX=input.readByte();
			hero.posX=hero.posX*16+input.readByte();
			hero.posY=input.readByte();
			hero.posY=hero.posY*16+input.readByte();
			hero.facing=input.readByte();
			// Respawned with the restored position and facing.
			hero.spawn(hero.posX,hero.posY,hero.facing);
			for (int i=0;i<enemyCount;++i)
			{
				enemies[i].active=input.readByte()>0;
				if (enemies[i].active)
				{
					enemies[i].posX=input.readByte();
					enemies[i].posX=enemies[i].posX*16+input.readByte();
					enemies[i].posY=input.readByte();
					enemies[i].posY=enemies[i].posY*16+input.readByte();
					enemies[i].direction=input.readByte();
					// Restored enemies take the saved map's type set by loadEnemySprites above.
					enemies[i].setType(enemyType);
					enemies[i].spawn(enemies[i].posX,enemies[i].posY,enemies[i].direction);
				}
			}
			
			remainingEnemies=input.readByte();
			aliveEnemies=input.readByte();
			
			// Tabs are reallocated to their saved lengths; the journal array is reused and only
			// its first journalCount entries are overwritten.
			inventory.slots=new byte[4][];
			for (int i=0;i<4;++i)
			{
				byte count=input.readByte();
				inventory.slots[i]=new byte[count];
				for (int j=0;j<count;++j)
				{
					inventory.slots[i][j]=input.readByte();
				}
			}
			inventory.journalCount=input.readByte();
			for (int i=0;i<inventory.journalCount;++i)
				inventory.journal[i]=input.readByte();
			
			for (int i = 0; i < StoryFlags.segmentTable.length; ++i)
				storyFlags.flags[i]=input.readByte()>0;
			
			input.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	//RMS UTILITY
	protected void writeRecord(String name,byte[] source,int id)
	{
		try
		{
			// The store is created if missing; with fewer records than id the data is appended,
			// which for id 1 in an empty store yields record 1, and otherwise record id is
			// overwritten.
			recordStore=RecordStore.openRecordStore(name,true);
			if (recordStore.getNumRecords()<id)//append if the record does not exist yet
				recordStore.addRecord(source,0,source.length);
			else
				recordStore.setRecord(id,source,0,source.length);
			recordStore.closeRecordStore();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Returns null when the record is missing or the store cannot be read.
	 */
	protected byte[] readRecord(String name,int id){
		byte[] temp=null;
		try
		{
			recordStore=RecordStore.openRecordStore(name,true);
			if (recordStore.getNumRecords()>=id)
				temp=recordStore.getRecord(id);
			recordStore.closeRecordStore();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return temp;
	}
	protected boolean hasRecord(String name){
		boolean ret=false;
		try
		{
			// Opening with create set makes an empty store when none exists, and the result is
			// true only if it holds a record.
			recordStore=RecordStore.openRecordStore(name,true);
			if (recordStore.getNumRecords()>0)
				ret=true;
			recordStore.closeRecordStore();
		}
		catch (RecordStoreException ex)
		{
		}
		return ret;
	}

	/**** METHOD SNIPPETS ****/

	//flush frame
	private void flushFrame()
	{
		// serviceRepaints waits until the queued paint has run, so the game thread does not draw
		// the next frame into backBuffer while paint is copying it.
		repaint();
		serviceRepaints();
	}
	//sleep thread
	private void sleep(int milliseconds)
	{
		// An interrupt only ends the wait early.
		try{Thread.sleep(milliseconds);}catch(Exception ex){}
	}
	//random
	public byte randomRange(int min,int max)
	{
		// The result lies in min to max-1; randomRange(1,11) gives 1 to 10.
		return (byte)(Math.abs(random.nextInt())%(max-min)+min);
	}
	//animation counter
	public int nextCycle(int max)
	{
		// Counts 0 to max-1 and then wraps to 0.
		++animCycle;
		if (animCycle>=max)
			animCycle=0;
		return animCycle;	
	}
	//load images
	public Image loadImage(String path)
	{
		try
		{
			// A missing resource is printed and null returned, so callers get null in place of the
			// image.
			return Image.createImage(path);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * downloader.start runs on a new thread so the game thread does not wait for it.
	 */
	private void playMusic()
	{
		// The tune depends on the current map. Maps 1 and 3 share tune 1, and every
		// map above 4 uses 4.
		switch (mapId)
		{
			case 0: musicId = 0; break;
			case 1:
			case 3: musicId = 1; break;
			case 2: musicId = 2; break;
			case 4: musicId = 3; break;
			default: musicId = 4; break;
		}
		
		new Thread()
		{
			public void run()
			{
				downloader.start(musicId);
			}
		}.start();
	}
	/**
	 * Called when play ends through the menus and when sound is switched off in settings.
	 */
	private void stopMusic()
	{
		downloader.stop();
	}

	/**
	 * A fixed text screen; the download and exit commands installed for state 10 are the only way
	 * out.
	 */
	private void drawDownloadPrompt()
	{
		backGraphics.setColor(0x000000);
		backGraphics.fillRect(0,0,screenWidth,screenHeight);
		
		backGraphics.setColor(0xffffff);
		backGraphics.drawString("下载正式版？",screenWidth/2,screenHeight/2,Graphics.TOP|Graphics.HCENTER);
		
		flushFrame();
	}

}
