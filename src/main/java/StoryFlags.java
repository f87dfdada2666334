/**
 * Holds the story's fixed data and applies story events to a GameCanvas. captions stores short
 * text fragments, and segmentTable, indexed by event id, groups ranges of those fragments with a
 * portrait value; storyTriggers, itemTriggers, doorRules and storyLinks hold further rows of small
 * numbers. Each instance also keeps one boolean per event id, which reset clears. enterStory
 * carries out an event through world: it grants inventory items, spawns monsters at tile
 * positions, sets the monster count to match and pushes codes onto the inventory journal.
 */
public class StoryFlags
{
  /**
   * Fragments are reached only by index through segmentTable, whose highest index is 160. Inserting
   * or removing an entry shifts every later reference, so keep the order fixed. For example,
   * segmentTable row 0's group {4, 8, 1} covers fragments 4 through 8, which is five entries.
   */
  public static final String captions[] = { "爱德华先生，您的", "信", "谢谢，让我来看看", "谁给我的信。", "爸爸，这么长时间","了，你怎么也不来", "看我们呀，我跟妈","妈都很想你，快来","看看我们吧。", "怎么可能？拉克丝","和露琪亚的信？！", "她们...她们都已","经死了", "这...这的确是拉", "克丝的笔迹", "这不可能...", "这是怎么一回事？","难道她们还活着？", "爱德华为了弄明白","事情的究竟，回到","了和妻子、女儿曾","经居住的小镇", "在草堆中找到双管", "猎枪", "小镇上出现了可怕", "的怪物", "在吧台上找到钥匙","拿起桌上的绳索", "这时候传来了阵阵", "的钟声，似乎是从","教堂的顶层传来的", "有个可怕的怪物挡", "在了教堂门口", "墙上出现一排血红", "的字：或许你根本", "不爱我们", "补上楼梯上的破洞", "，可以继续前进了", "圣母像后面竟然有", "一个大洞", "捡起已经翘起来的", "一块地板", "砸碎了和露琪亚一", "模一样的雕像。雕", "像后面竟然还有一", "道暗门", "这尊雕像竟然和露", "琪亚一模一样！", "捡起一把锤子", "拿起了桌上的硬币", "这个房间竟然和我", "的家一模一样！", "拿起桌上柜上的日", "记本", "外面的大钟响了！", "得到一把锋利的小", "刀", "墙上有一大片青苔", "刮下青苔，看到墙", "上写着几个数字", "墙上写着:3617", "你好，爱德华先生", "，我是史密斯警长", "，对你妻子和女儿", "的死我感到很遗憾", "，希望你能到警察", "局来办理一些手续", "好吗？", "这不是在拉克丝和", "露琪亚刚去世的时", "候，史密斯警长给", "我打得电话吗？这", "是怎么一回事？！", "这里有一个锁着的", "保险箱", "保险箱中有一把被", "涂成红色的钥匙。", "拿到一把红色钥匙", "奇怪？！办公桌上", "的八音盒怎么自己", "发出了声音？", "一个精致的八音盒", "，上面有一个锁着", "的小抽屉", "打开了八音盒，八", "音盒的小抽屉里有", "三页纸，其中一张", "拿起地板上的一张", "纸，纸上写着一道", "迷题", "这是一具尸体", "到底哪个人才是无", "辜的呢？", "放下无辜者的尸体", "，中间囚室门开了", "捡起地上一把音符", "形状的钥匙", "门开了。", "电话响了，得赶快", "接一下。", "用绳索连接门和转", "动的齿轮，通过齿", "轮转动打开门。", "爱德华弹起了钢琴", "。他沉浸在琴声中", "，仿佛时间倒流，", "回到早已逝去的幸", "福时光。        ", "会是谁在楼上的钟", "楼里呢？", "纸似乎是从哪个本", "子上撕下来的。另", "外二张纸竟然是医", "院开的死亡通知单", "，死亡通知单上沾", "满了血，只有名字", "的部分可以看到，", "那上面写着露琪亚", "和拉克丝的名字。", "不能让怪物祸害小", "镇，一定要消灭。", "打开保险箱需要密", "码。爱德华想起在", "墙上看到的数字36", "17。输入密码正确", "，保险箱被打开。", "得到补充生命药水", "锈迹斑斑的十字架", "教堂的墙壁上画着", "以圣经故事为背景", "的壁画", "破旧的自动售货机", "墙上长满了青苔", "一张木头的桌子", "酒桶", "一张4人餐桌，上", "面放着空酒瓶和酒", "杯", "医院的咨询台", "门被锁上了", "一个储物柜", "一个垃圾桶", "一盆植物", "打点滴的架子", "放满档案的柜子", "一张桌子，上面摆", "了一盆鲜花", "储物柜", "怪物出现了！", "啊？！", "什么？难道是迷宫", "？不好，有怪物！", "爸爸，和我们永远", "在一起吧。", "捡起病历本", "捡起一把铁锹", "对不起，我还不想", "死，我知道我是一", "个可耻的人，但我", "还不想死......", "捡起一把狙击步枪" };

  // Per event: groups of three values {first captions line, last captions line, portrait or -1}
  public static final short segmentTable[][] = { { 0, 1, -1, 2, 3, 0, 4, 8, 1, 9, 17, 0, 18, 21, -1 }, { 22, 23, -1 }, { 24, 25, -1 }, 
    { -1, -1, -1 }, { 26, 26, -1 }, { 27, 27, -1 }, { 103, 107, -1 }, { 28, 30, -1, 108, 109, 0 }, { 31, 32, -1 }, 
    { 33, 35, -1 }, { 36, 37, -1 }, { 38, 39, -1 }, { 40, 41, -1 }, { 42, 45, -1 }, { 46, 47, 0 }, { 48, 48, -1 }, 
    { 49, 49, -1 }, { -1, -1, -1 }, { 50, 51, 0 }, { 52, 53, -1 }, { 54, 54, -1 }, { 55, 56, -1 }, { 57, 57, -1 }, 
    { 58, 59, -1 }, { 60, 60, -1 }, { 98, 99, 0 }, { 61, 67, -1 }, { 68, 72, 0 }, { 73, 74, -1 }, { 121, 125, -1 }, 
    { 75, 77, -1 }, { 78, 80, 0 }, { 81, 83, -1 }, { 84, 86, -1, 110, 118, -1 }, { 87, 89, -1 }, { 90, 90, -1 }, 
    { 91, 92, 0 }, { 93, 94, -1 }, { 95, 96, -1 }, { 97, 97, -1 }, { 97, 97, -1 }, { 100, 102, -1 }, { 119, 120, 0 }, 
    { 126, 126, -1 }, { 127, 127, -1 }, { 128, 130, -1 }, { 131, 131, -1 }, { 132, 132, -1 }, { 132, 132, -1 }, 
    { 133, 133, -1 }, { 132, 132, -1 }, { 134, 134, -1 }, { 135, 137, -1 }, { 138, 138, -1 }, { 139, 139, -1 }, 
    { 140, 140, -1 }, { 141, 141, -1 }, { 141, 141, -1 }, { 142, 142, -1 }, { 143, 143, -1 }, { 144, 144, -1 }, 
    { 145, 146, -1 }, { 147, 147, -1 }, { 132, 132, -1 }, { -1, -1, -1 }, { 148, 148, -1 }, { -1, -1, -1 }, { -1, -1, -1 }, 
    { 154, 154, -1 }, { -1, -1, -1 }, { 149, 149, 0 }, { -1, -1, -1 }, { 150, 151, 0 }, { 152, 153, 1 }, { 155, 155, -1 }, 
    { 160, 160, -1 }, { 156, 159, 0 } };

  /**
   * Each row has eight values. Rows come in runs that share their first two values. The last three
   * columns hold -1 or values from 0 to 75, all inside segmentTable's 77 rows.
   */
  public static final byte storyTriggers[][] = { { 0, 0, 5, 48, 1, 1, -1, 1 }, { 0, 0, 6, 47, 2, 1, -1, 1 }, 
    { 0, 0, 7, 47, 2, 1, -1, 1 }, { 0, 0, 8, 48, 3, 1, -1, 1 }, { 0, 0, 6, 49, 0, 1, -1, 1 }, 
    { 0, 0, 7, 49, 0, 1, -1, 1 }, { 1, 0, 2, 3, 4, 4, -1, 4 }, { 1, 0, 3, 3, 3, 4, -1, 4 }, 
    { 2, 0, 2, 6, 0, 5, -1, 5 }, { 2, 0, 11, 6, 4, 6, -1, 6 }, { 2, 0, 13, 6, 4, 6, -1, 6 }, 
    { 2, 2, 7, 3, 0, 11, -1, 11 }, { 2, 2, 8, 3, 0, 11, -1, 11 }, { 2, 3, 3, 4, 2, 12, -1, 12 }, 
    { 2, 3, 4, 4, 2, 12, -1, 12 }, { 2, 3, 2, 5, 1, 12, -1, 12 }, { 2, 3, 3, 6, 0, 12, -1, 12 }, 
    { 2, 3, 4, 6, 0, 12, -1, 12 }, { 2, 3, 5, 5, 3, 12, -1, 12 }, { 2, 5, 3, 3, 3, 14, -1, 13 }, 
    { 2, 5, 3, 4, 3, 14, -1, 13 }, { 2, 5, 1, 5, 0, 14, -1, 13 }, { 2, 5, 2, 5, 0, 14, -1, 13 }, 
    { 2, 6, 1, 4, 0, 15, -1, 15 }, { 2, 6, 2, 4, 0, 15, -1, 15 }, { 2, 7, 1, 4, 2, 16, -1, 16 }, 
    { 2, 7, 2, 4, 2, 16, -1, 16 }, { 2, 7, 3, 5, 3, 16, -1, 16 }, { 2, 7, 3, 6, 3, 16, -1, 16 }, 
    { 2, 7, 1, 7, 0, 16, -1, 16 }, { 2, 7, 2, 7, 0, 16, -1, 16 }, { 6, 0, 1, 5, 0, 19, -1, 19 }, 
    { 6, 0, 3, 5, 0, 19, -1, 19 }, { 6, 0, 4, 3, 3, 19, -1, 19 }, { 6, 0, 4, 4, 3, 19, -1, 19 }, 
    { 3, 1, 7, 2, 0, 22, -1, 23 }, { 3, 1, 8, 2, 0, 22, -1, 23 }, { 3, 1, 9, 2, 0, 22, -1, 23 }, 
    { 3, 1, 8, 2, 0, 24, 23, -1 }, { 3, 2, 7, 7, 2, 26, 25, 26 }, { 3, 2, 7, 10, 0, 26, 25, 26 }, 
    { 3, 2, 7, 15, 2, 26, 25, 26 }, { 3, 2, 7, 18, 0, 26, 25, 26 }, { 3, 2, 16, 11, 2, 26, 25, 26 }, 
    { 3, 2, 16, 14, 0, 26, 25, 26 }, { 3, 3, 16, 11, 2, 26, 25, 26 }, { 3, 3, 7, 4, 2, 26, 25, 26 }, 
    { 3, 3, 8, 5, 3, 26, 25, 26 }, { 3, 3, 9, 3, 0, 28, -1, 26 }, { 3, 3, 9, 3, 0, 29, 26, 30 }, 
    { 3, 3, 8, 6, 3, 32, -1, 33 }, { 3, 3, 8, 7, 3, 32, -1, 33 }, { 3, 5, 9, 8, 2, 34, -1, 34 }, 
    { 3, 5, 8, 9, 1, 34, -1, 34 }, { 3, 5, 9, 9, 4, 34, -1, 34 }, { 3, 5, 2, 6, 3, 35, -1, 34 }, 
    { 3, 5, 2, 4, 3, 35, -1, 34 }, { 3, 5, 2, 3, 0, 35, -1, 34 }, { 3, 5, 4, 3, 0, 35, -1, 34 }, 
    { 3, 5, 6, 3, 0, 35, -1, 34 }, { 3, 5, 2, 6, 3, 36, 34, 37 }, { 3, 5, 2, 4, 3, 36, 34, 37 }, 
    { 3, 5, 2, 3, 0, 36, 34, 37 }, { 3, 5, 6, 3, 0, 36, 34, 37 }, { 3, 5, 4, 3, 0, 37, 34, 37 }, 
    { 3, 6, 6, 8, 1, 38, -1, 38 }, { 3, 6, 8, 8, 3, 38, -1, 38 }, { 3, 6, 7, 7, 2, 38, -1, 38 }, 
    { 3, 6, 7, 9, 0, 38, -1, 38 }, { 3, 6, 7, 8, 4, 38, -1, 38 }, { 2, 0, 6, 4, 0, 44, -1, -1 }, 
    { 2, 0, 7, 4, 0, 44, -1, -1 }, { 2, 0, 5, 3, 1, 44, -1, -1 }, { 2, 0, 3, 3, 0, 45, -1, -1 }, 
    { 2, 0, 4, 3, 0, 45, -1, -1 }, { 2, 0, 5, 3, 0, 45, -1, -1 }, { 3, 0, 8, 19, 0, 46, -1, -1 }, 
    { 3, 0, 9, 19, 0, 46, -1, -1 }, { 3, 5, 7, 2, 0, 47, -1, -1 }, { 3, 5, 8, 2, 0, 47, -1, -1 }, 
    { 3, 5, 9, 2, 0, 47, -1, -1 }, { 3, 6, 5, 2, 0, 48, -1, -1 }, { 3, 6, 6, 2, 0, 48, -1, -1 }, 
    { 3, 6, 7, 2, 0, 48, -1, -1 }, { 3, 6, 1, 7, 3, 48, -1, -1 }, { 3, 6, 1, 8, 3, 48, -1, -1 }, 
    { 3, 6, 1, 9, 3, 48, -1, -1 }, { 3, 6, 1, 2, 3, 48, -1, -1 }, { 3, 6, 3, 4, 3, 49, -1, -1 }, 
    { 3, 6, 3, 5, 3, 49, -1, -1 }, { 3, 7, 5, 2, 0, 50, -1, -1 }, { 3, 7, 6, 2, 0, 50, -1, -1 }, 
    { 3, 7, 1, 2, 3, 50, -1, -1 }, { 3, 7, 1, 3, 3, 50, -1, -1 }, { 3, 7, 1, 7, 3, 50, -1, -1 }, 
    { 3, 7, 1, 8, 3, 50, -1, -1 }, { 3, 7, 1, 9, 3, 50, -1, -1 }, { 1, 0, 3, 9, 3, 51, -1, -1 }, 
    { 1, 0, 1, 8, 2, 51, -1, -1 }, { 1, 0, 2, 8, 2, 51, -1, -1 }, { 1, 0, 5, 8, 1, 52, -1, -1 }, 
    { 1, 0, 5, 9, 1, 52, -1, -1 }, { 4, 0, 2, 20, 0, 53, -1, -1 }, { 4, 0, 3, 20, 0, 53, -1, -1 }, 
    { 4, 0, 4, 20, 0, 53, -1, -1 }, { 4, 0, 5, 20, 0, 53, -1, -1 }, { 4, 0, 6, 18, 3, 53, -1, -1 }, 
    { 4, 0, 6, 19, 3, 53, -1, -1 }, { 4, 0, 1, 6, 3, 54, -1, -1 }, { 4, 0, 1, 7, 3, 54, -1, -1 }, 
    { 4, 0, 1, 10, 3, 54, -1, -1 }, { 4, 0, 1, 11, 3, 54, -1, -1 }, { 4, 0, 1, 17, 3, 54, -1, -1 }, 
    { 4, 0, 1, 18, 3, 54, -1, -1 }, { 4, 0, 9, 6, 1, 54, -1, -1 }, { 4, 0, 9, 7, 1, 54, -1, -1 }, 
    { 4, 0, 9, 13, 1, 54, -1, -1 }, { 4, 0, 9, 14, 1, 54, -1, -1 }, { 4, 4, 1, 6, 3, 54, -1, -1 }, 
    { 4, 4, 1, 7, 3, 54, -1, -1 }, { 4, 4, 1, 10, 3, 54, -1, -1 }, { 4, 4, 1, 11, 3, 54, -1, -1 }, 
    { 4, 4, 1, 18, 3, 54, -1, -1 }, { 4, 4, 1, 19, 3, 54, -1, -1 }, { 4, 4, 9, 6, 1, 54, -1, -1 }, 
    { 4, 4, 9, 7, 1, 54, -1, -1 }, { 4, 4, 9, 14, 1, 54, -1, -1 }, { 4, 4, 9, 15, 1, 54, -1, -1 }, 
    { 4, 2, 9, 5, 0, 55, -1, -1 }, { 4, 6, 3, 5, 0, 55, -1, -1 }, { 4, 6, 4, 5, 0, 55, -1, -1 }, 
    { 4, 6, 5, 5, 0, 55, -1, -1 }, { 4, 1, 9, 5, 0, 55, -1, -1 }, { 4, 6, 1, 6, 2, 56, -1, -1 }, 
    { 4, 6, 2, 7, 3, 56, -1, -1 }, { 4, 6, 1, 8, 0, 56, -1, -1 }, { 4, 1, 1, 4, 0, 57, -1, -1 }, 
    { 4, 1, 5, 4, 0, 57, -1, -1 }, { 4, 1, 8, 9, 1, 57, -1, -1 }, { 4, 1, 9, 8, 2, 57, -1, -1 }, 
    { 4, 1, 4, 5, 0, 59, -1, -1 }, { 4, 1, 5, 4, 3, 59, -1, -1 }, { 4, 1, 8, 5, 0, 59, -1, -1 }, 
    { 5, 0, 3, 8, 3, 61, -1, -1 }, { 5, 0, 3, 9, 3, 61, -1, -1 }, { 5, 0, 1, 7, 2, 61, -1, -1 }, 
    { 5, 0, 2, 7, 2, 61, -1, -1 }, { 6, 0, 3, 8, 3, 61, -1, -1 }, { 6, 0, 3, 9, 3, 61, -1, -1 }, 
    { 6, 0, 1, 7, 2, 61, -1, -1 }, { 6, 0, 2, 7, 2, 61, -1, -1 }, { 5, 0, 4, 3, 0, 62, -1, -1 }, 
    { 5, 0, 5, 3, 0, 62, -1, -1 }, { 6, 0, 4, 3, 0, 62, -1, -1 }, { 6, 0, 5, 3, 0, 62, -1, -1 }, 
    { 4, 5, 6, 6, 2, 68, 67, 68 }, { 5, 5, 6, 8, 0, 68, 67, 68 }, { 4, 5, 5, 7, 1, 68, 67, 68 }, 
    { 4, 5, 7, 7, 3, 68, 67, 68 }, { 4, 5, 6, 7, 4, 68, 67, 68 }, { 5, 2, 52, 3, 1, 74, -1, 74 }, 
    { 5, 2, 53, 4, 0, 74, -1, 74 }, { 5, 2, 11, 3, 1, 75, -1, 75 }, { 5, 2, 12, 4, 0, 75, -1, 75 }, 
    { 5, 2, 13, 4, 0, 75, -1, 75 } };

  /**
   * The first five values of every row repeat the first five of a storyTriggers row. For example,
   * {2, 5, 3, 3, 3} matches {2, 5, 3, 3, 3, 14, -1, 13}, so edit both tables together.
   */
  public static final byte itemTriggers[][] = { { 2, 1, 4, 8, 3, 10, 18 }, { 2, 1, 4, 9, 3, 10, 18 }, 
    { 2, 5, 3, 3, 3, 13, 8 }, { 2, 5, 3, 4, 3, 13, 8 }, { 2, 5, 1, 5, 0, 13, 8 }, 
    { 2, 5, 2, 5, 0, 13, 8 }, { 3, 0, 8, 19, 0, 21, 9 }, { 3, 0, 9, 19, 0, 21, 9 }, 
    { 3, 1, 7, 2, 0, 23, 10 }, { 3, 1, 8, 2, 0, 23, 10 }, { 3, 1, 9, 2, 0, 23, 10 }, 
    { 3, 3, 8, 6, 3, 33, 15 }, { 3, 3, 8, 7, 3, 33, 15 }, { 2, 1, 1, 3, 0, 39, 6 }, 
    { 2, 1, 2, 3, 0, 39, 6 }, { 3, 0, 4, 5, 0, 40, 11 }, { 3, 0, 5, 5, 0, 40, 11 }, 
    { 2, 8, 8, 3, 0, 41, 7 }, { 2, 8, 9, 3, 0, 41, 7 } };

  /**
   * Twelve rows of six values. The last two columns hold values from 2 to 73, or -1 in the last
   * column of three rows; for example {4, 0, 4, 4, 66, 64} ends with 66 and 64, and 64 is an event
   * that enterStory handles by queuing journal code 14. Any lookup that uses the last column as an
   * index must test for -1 first, since segmentTable[-1] throws.
   */
  public static final byte doorRules[][] = { { 1, 0, 0, 0, 2, 4 }, { 2, 0, 0, 0, 3, 17 }, { 2, 1, 2, 0, 8, 17 }, 
    { 6, 0, 2, 8, 17, 20 }, { 2, 8, 6, 0, 18, -1 }, { 3, 0, 3, 2, 25, 23 }, { 0, 0, 4, 0, 64, 33 }, 
    { 4, 0, 4, 4, 66, 64 }, { 4, 4, 4, 5, 67, 66 }, { 0, 0, 5, 0, 71, 70 }, { 5, 0, 5, 2, 72, -1 }, 
    { 5, 2, 5, 1, 73, -1 } };

  /**
   * Nine pairs, and in every pair the second value is lower than the first, by 1 in eight pairs
   * and by 3 in {76, 73}. All eighteen values are below 77, so each can index segmentTable and
   * flags; 65, 70 and 76 are first values for which enterStory spawns monsters.
   */
  public static final byte storyLinks[][] = { { 7, 6 }, { 20, 19 }, { 27, 26 }, { 30, 29 }, { 31, 30 }, 
    { 65, 64 }, { 69, 68 }, { 70, 69 }, { 76, 73 } };
  /**
   * Every effect of enterStory goes through this reference, either to its inventory or to its
   * monster methods; nothing in this class reassigns it after the constructor.
   */
  public GameCanvas world;
  /**
   * There is one flag per segmentTable row, so 77 flags for ids 0 to 76. This initializer reads the
   * static segmentTable, so the length tracks that table if rows are added. Any id outside 0 to 76
   * throws ArrayIndexOutOfBoundsException here.
   */
  public boolean flags[] = new boolean[segmentTable.length];

  /**
   * Every non-empty case of enterStory dereferences world and world.inventory, so game must be non-null
   * before an event with a case runs.
   */
  public StoryFlags(GameCanvas game)
  {
    // Only the reference is stored. flags is already all false here by Java's array defaults, so a
    // new instance needs no reset call.
    this.world = game;
  }

  /**
   * Returns every flag to the false state a new instance starts in. The static tables and world
   * are left alone, so clearing flags does not undo items, monsters or journal entries that
   * enterStory has already added.
   */
  public void reset()
  {
    // The bound is flags.length, which equals segmentTable's 77 rows, so every id from 0 to 76 is
    // cleared.
    for (int i = 0; i < this.flags.length; i++)
      this.flags[i] = false;
  }

  // Positions are given in tiles of 16 pixels
  public void enterStory(int eventId)
  {
    // This method neither reads nor sets flags. An id without a case, including negative ids
    // or ids past the tables, falls to default and changes nothing.
    switch (eventId)
    {
    // Event 1 grants an item and then queues journal code 1. Across all cases the pushed journal
    // codes are 1 to 17, each used by exactly one event, and later codes do not follow event
    // order.
    case 1:
      // The first argument is 0 here and in event 75, 2 only in event 43, and 1 for every other
      // item event.
      this.world.inventory.addItem(0, 1);
      // Each push writes at journalCount and then increments it, so journal must have room
      // for one more entry. Up to event 5 the queued code equals the event id.
      this.world.inventory.journal[this.world.inventory.journalCount++] = 1;
      // Each case ends in break; without it control would fall into the next case and apply its
      // effects too, so event 1 would also spawn event 2's nine monsters.
      break;
    case 2:
      // Spawn positions are tile coordinates multiplied by 16, so tile (8, 11) becomes pixel (128,
      // 176) and tile (41, 44) further down becomes (656, 704).
      this.world.addMonster(8 * 16, 11 * 16);
      this.world.addMonster(11 * 16, 20 * 16);
      this.world.addMonster(25 * 16, 20 * 16);
      this.world.addMonster(39 * 16, 7 * 16);
      this.world.addMonster(42 * 16, 22 * 16);
      this.world.addMonster(41 * 16, 44 * 16);
      this.world.addMonster(22 * 16, 49 * 16);
      this.world.addMonster(9 * 16, 42 * 16);
      this.world.addMonster(44 * 16, 31 * 16);
      // The count passed always equals the number of spawn calls just made in the same case: nine
      // here, eight in event 65, nine in event 72 and one in events 8, 70 and 76. Adding or
      // removing a spawn means changing this number too.
      this.world.setMonsterCount((byte)9);
      // Event 2 is the only event that both spawns monsters and queues a journal code.
      this.world.inventory.journal[this.world.inventory.journalCount++] = 2;
      break;
    case 3:
      this.world.inventory.journal[this.world.inventory.journalCount++] = 3;
      break;
    case 4:
      // Events 4 and 5 grant the neighbouring items 6 and 7 under first argument 1, each with its
      // own journal push.
      this.world.inventory.addItem(1, 6);
      this.world.inventory.journal[this.world.inventory.journalCount++] = 4;
      break;
    case 5:
      this.world.inventory.addItem(1, 7);
      this.world.inventory.journal[this.world.inventory.journalCount++] = 5;
      break;
    // A single monster at tile (9, 21), which is pixel (144, 336), with the count set to one to
    // match.
    case 8:
      this.world.addMonster(9 * 16, 21 * 16);
      this.world.setMonsterCount((byte)1);
      break;
    // Events 12, 15, 16, 19, 30, 34 and 74 only grant an item under first argument 1, and event 75
    // does the same under first argument 0; none of them queues a journal code or spawns anything.
    case 12:
      this.world.inventory.addItem(1, 18);
      break;
    case 15:
      this.world.inventory.addItem(1, 8);
      break;
    case 16:
      this.world.inventory.addItem(1, 9);
      break;
    case 17:
      // From here on the journal code no longer equals the event id: event 17 pushes 6 and event
      // 18 pushes 7.
      this.world.inventory.journal[this.world.inventory.journalCount++] = 6;
      break;
    case 18:
      this.world.inventory.journal[this.world.inventory.journalCount++] = 7;
      break;
    case 19:
      this.world.inventory.addItem(1, 16);
      break;
    // Event 21 pairs item 10 with code 8. Events 33, 38 and 68 likewise grant an item and then
    // queue a journal code, in that order.
    case 21:
      this.world.inventory.addItem(1, 10);
      this.world.inventory.journal[this.world.inventory.journalCount++] = 8;
      break;
    case 23:
      this.world.inventory.journal[this.world.inventory.journalCount++] = 9;
      break;
    case 26:
      this.world.inventory.journal[this.world.inventory.journalCount++] = 10;
      break;
    case 29:
      this.world.inventory.journal[this.world.inventory.journalCount++] = 11;
      break;
    case 30:
      this.world.inventory.addItem(1, 11);
      break;
    case 33:
      this.world.inventory.addItem(1, 19);
      this.world.inventory.journal[this.world.inventory.journalCount++] = 12;
      break;
    case 34:
      this.world.inventory.addItem(1, 17);
      break;
    case 38:
      this.world.inventory.addItem(1, 15);
      this.world.inventory.journal[this.world.inventory.journalCount++] = 13;
      break;
    // For example, a randomRange result of 1 makes this call addItem(2, 4). randomRange is called
    // each time the case runs, so running event 43 again can grant a different item.
    case 43:
      // This is the only event whose item is not fixed. The second argument varies with
      // world.randomRange(0, 2), offset by 3.
      this.world.inventory.addItem(2, 3 + this.world.randomRange(0, 2));
      break;
    // Event 64 queues code 14. storyLinks pairs it with 65, the next case, which spawns eight
    // monsters.
    case 64:
      this.world.inventory.journal[this.world.inventory.journalCount++] = 14;
      break;
    case 65:
      // The eight spawns sit in a narrow band of tiles, x from 2 to 7 and y from 4 to 17, which is
      // pixel x from 32 to 112 and y from 64 to 272.
      this.world.addMonster(2 * 16, 5 * 16);
      this.world.addMonster(4 * 16, 6 * 16);
      this.world.addMonster(7 * 16, 4 * 16);
      this.world.addMonster(2 * 16, 10 * 16);
      this.world.addMonster(5 * 16, 10 * 16);
      this.world.addMonster(7 * 16, 12 * 16);
      this.world.addMonster(4 * 16, 15 * 16);
      this.world.addMonster(7 * 16, 17 * 16);
      this.world.setMonsterCount((byte)8);
      break;
    // Event 68 queues code 16 while event 69 queues 15, so the codes run backwards across these
    // two events; storyLinks also pairs 69 with 68.
    case 68:
      this.world.inventory.addItem(1, 21);
      this.world.inventory.journal[this.world.inventory.journalCount++] = 16;
      break;
    case 69:
      this.world.inventory.journal[this.world.inventory.journalCount++] = 15;
      break;
    case 70:
      // addMonsterOfType takes a third value, 5 here and 6 in event 76, that addMonster does not.
      // These are the only two events that use it, and each spawns a single monster; tile (3, 7)
      // here is pixel (48, 112).
      this.world.addMonsterOfType(3 * 16, 7 * 16, (byte)5);
      this.world.setMonsterCount((byte)1);
      break;
    case 71:
      this.world.inventory.journal[this.world.inventory.journalCount++] = 17;
      break;
    case 72:
      // Nine spawns spread from tile (4, 39) to (39, 7), which is pixel (624, 112). That last tile
      // is also one of event 2's spawn points.
      this.world.addMonster(5 * 16, 9 * 16);
      this.world.addMonster(5 * 16, 25 * 16);
      this.world.addMonster(4 * 16, 39 * 16);
      this.world.addMonster(14 * 16, 39 * 16);
      this.world.addMonster(9 * 16, 47 * 16);
      this.world.addMonster(23 * 16, 43 * 16);
      this.world.addMonster(34 * 16, 38 * 16);
      this.world.addMonster(34 * 16, 23 * 16);
      this.world.addMonster(39 * 16, 7 * 16);
      this.world.setMonsterCount((byte)9);
      break;
    case 74:
      this.world.inventory.addItem(1, 14);
      break;
    case 75:
      this.world.inventory.addItem(0, 2);
      break;
    case 76:
      // Tile (6, 4) becomes pixel (96, 64). Event 76 is the highest row index in segmentTable, and
      // storyLinks pairs it with 73.
      this.world.addMonsterOfType(6 * 16, 4 * 16, (byte)6);
      this.world.setMonsterCount((byte)1);
      break;
    // Having a case here does not depend on segmentTable. Events 3, 64, 69 and 71 have cases even
    // though their rows hold only -1, while event 0 has the longest caption row and no case.
    default:
      break;
    }
  }
}
