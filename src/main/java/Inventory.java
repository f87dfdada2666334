/*
 * Holds the player's carried items in four columns and a journal, together with fixed text tables,
 * and draws the item screen. reset builds the starting columns. addItem and removeItem replace a
 * column's array with a copy one entry longer or shorter, and draw reads the same arrays to show
 * the selected item. Item ids stored in slots index both iconIndex and itemNames, and iconIndex in
 * turn picks an image that loadIcons stores on the shared GameCanvas. draw needs loadIcons and
 * reset to have run, and it keeps scrollX between calls so a long name scrolls from one frame to
 * the next.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Inventory
{
    /**
     * Shared canvas that owns the icon and frame images, the font, the screen size and the image
     * loader used here.
     */
    public GameCanvas game;
    public byte journalCount; //日记条数
    /**
     * Sized 18, the same count as storyTexts and storyTextLengths; reset zeroes every entry.
     */
    public byte[] journal = new byte[18]; //日记条目
    /**
     * Indexed [column][position]. Each value is an item id and must stay below 22, the length of
     * itemNames and iconIndex. This stays null until reset runs.
     */
    public byte[][] slots; //4个栏目每个栏目里面的所有道具
    /**
     * Horizontal pixel offset of a name too wide for its window. It starts at 0, and draw moves it
     * on every call.
     */
    public int scrollX;


    /**
     * Maps an item id to an icon image number, so several ids share one picture; for example ids
     * 5, 17 and 19 all use icon 5.
     */
    public static final byte[] iconIndex = new byte[]
    {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 5, 17, 5, 16, 16
    };
    /**
     * Name shown for each item id, indexed the same way as iconIndex.
     */
    public static final String[] itemNames = new String[]
    {
        "一把破旧的勃朗宁M1900手枪",
        "一把普通的双管猎枪",
        "狙击步枪，威力强大",
        "可以生命力+6的药水",
        "可以生命力+2的药水",
        "露琪亚和拉克丝寄给爱德华的信件",
        "一把钥匙",
        "一根很结实的绳索",
        "一把生锈的锤子",
        "1元钱硬币",
        "一把锋利的小刀", //10
        "一把被涂成了红色的钥匙",
        "一把被涂成了蓝色的钥匙",
        "一把被涂成了绿色的钥匙",
        "一把可以用来挖土的铁镐", //14
        "一把音符形状的钥匙",
        "一本日记本",
        "谜题",
        "一块地板",
        "一页日记",
        "事件记录",
        "病历本", //21
    };

    /**
     * Longer texts stored as arrays of short lines, one array per text.
     */
    public static final String[][] dialogues = new String[][]
    {
        {
            "爸爸，这么长时间",
            "了，你怎么也不来",
            "看我们呀，我跟妈",
            "妈都很想你，快来",
            "看看我们吧。"
        },
        {
            "1991年3月17日：",
            "今天发生了非常可",
            "怕的事情，拉克丝",
            "也病了，虽然现在",
            "还不能确定是什么",
            "病，但我有非常不",
            "好的预感，很可能",
            "是和露琪亚相同的",
            "病，我觉得我就要",
            "失去她们了，天哪",
            "，没有她们我的生",
            "活还有什么乐趣。",
            "1992年12月24日：",
            "今天是圣诞夜，外",
            "面下了雪，隔壁的",
            "安娜太太送来了圣",
            "诞礼物，我根本没",
            "有拆开看，露琪亚",
            "和拉克丝还在医院",
            "里，每个人都很快",
            "乐，除了我"
        },
        {
            "穿红衣服的人为杀",
            "人犯，穿白衣服的",
            "人盗窃犯，穿黄衣",
            "服的人为抢劫犯，",
            "穿蓝衣服的人纵火",
            "犯，穿绿衣服的人",
            "为诈骗犯，但他们",
            "其中有一个人是被",
            "冤枉的，被冤枉的",
            "人养了一大群的鱼",
            "，把它找出来。",
            "在一条街上，有5",
            "座房子，喷了5种",
            "颜色。",
            "每个房间里住着犯",
            "了不同罪的人。",
            "每个人喝不同的饮",
            "料，抽不同品牌的",
            "香烟，养不同的宠",
            "物。提示:",
            "杀人犯住红色房子",
            "盗窃犯养狗",
            "绿色房子在白色房",
            "子左边的隔壁",
            "绿色房子主人爱喝",
            "咖啡",
            "抽PALL MALL香烟",
            "的人养鸟",
            "黄色主人抽DUNHIL",
            "香烟",
            "住在中间房子的人",
            "喝牛奶",
            "抢劫犯住第一间",
            "抽BLENDS香烟的人",
            "住在养猫的隔壁",
            "养马的人住抽DUNH",
            "IL香烟的人隔壁",
            "抽BULE MASTER的",
            "人喝啤酒",
            "诈骗犯抽PRICE香",
            "烟",
            "抢劫犯住蓝色房子",
            "隔壁",
            "抽BLENDS香烟的人",
            "有一个喝水的邻居"
        },
        {
            "1992年12月25日：",
            "今天，拉克丝的堂",
            "兄打来电话问候，",
            "说了一些无聊的问",
            "候语，为什么这样",
            "的事情要发生在我",
            "的身上，也许死能",
            "解决一切。"
        },
    };

    /**
     * Each value equals the number of strings in the storyTexts entry at the same index, counting
     * its final empty string; for example entry 7 holds six strings.
     */
    public static final byte[] storyTextLengths = new byte[]
    {
        6, 3, 3, 3, 3, 3, 3, 6, 3, 2, 4, 4, 4, 4, 3, 3, 3, 4
    };

    public static final String[][] storyTexts = new String[][]
    {
        {
            "收到了已经去世的",
            "拉克丝和露琪亚的",
            "信，为了弄清事情",
            "的原因，回到了曾",
            "经居住的小镇",
            ""
        },
        {
            "在镇口的草堆里找",
            "到了一把双管猎枪",
            ""
        },
        {
            "街道上出现了可怕",
            "的怪物",
            ""
        },
        {
            "在警察局门口看到",
            "了诡异的一幕",
            ""
        },
        {
            "在酒吧里找到一把",
            "钥匙",
            ""
        },
        {
            "在教堂牧师的桌子",
            "上找到了一根绳索",
            ""
        },
        {
            "看到了应该已经死",
            "去的女儿拉克丝",
            ""
        },
        {
            "教堂里发现了一间",
            "和自己的家布置得",
            "一模一样的小屋，",
            "并在小屋里拿到了",
            "一本自己写的日记",
            ""
        },
        {
            "在自动售货机里得",
            "到一把小刀",
            ""
        },
        {
            "墙上写着3617",
            ""
        },
        {
            "莫名其妙的接到",
            "话史密斯警长的电",
            "话",
            ""
        },
        {
            "在警长办公室的宝",
            "箱柜里找到了一把",
            "钥匙",
            ""
        },
        {
            "在警长办公室的八",
            "音盒里又找到了自",
            "己的一篇日记",
            ""
        },
        {
            "在牢房的地板上找",
            "到了一把音符形状",
            "的钥匙",
            ""
        },
        {
            "在医院再一次看到",
            "了拉克丝",
            ""
        },
        {
            "在医院回忆起害死",
            "妻子和女儿的一幕",
            ""
        },
        {
            "在医院档案室看到",
            "了自己的医疗档案",
            ""
        },
        {
            "回到了自己曾经居",
            "住的地方，往事历",
            "历在目",
            ""
        },
    };

    /**
     * Keeps only the canvas; slots stays null until reset is called.
     */
    public Inventory(GameCanvas aGame)
    {
        game = aGame;
    }

    /**
     * Icon numbers must stay below 18 and frame numbers below 12, because draw reads itemFrames
     * up to 8 + 3 = 11.
     */
    public void loadIcons()
    {
        // Loads icon files 0 to 17, which covers every value that appears in iconIndex.
        game.iconImages = new Image[18];
        for (int i = 0; i < 18; i++)
            game.iconImages[i] = game.loadImage("/item/icon/" + i + ".png");
        
        // As draw places them, frames 0 and 1 are backgrounds, 2 and 3 the arrows, 4 to 7 the
        // selected tabs and 8 to 11 the plain tabs.
        game.itemFrames = new Image[12];
        for (int i = 0; i < 12; i++)
            game.itemFrames[i] = game.loadImage("/item/frame/" + i + ".png");
    }

    public void unloadIcons()
    {
        // Drops the references so the images can be collected. draw must not run again until
        // loadIcons has reloaded them.
        game.iconImages = null;
        game.itemFrames = null;
    }

    /**
     * Each of the 4 columns starts with its own item ids, and the journal with entry 0.
     */
    public void reset()
    {
        // New arrays are built on every call, so any items gathered before are discarded.
        slots = new byte[][]
        {
            { 0 },
            { 5 },
            { 3, 4 },
            { 20 }
        };

        // The journal starts with one entry counted, and because every slot is zeroed that entry
        // holds 0.
        journalCount = 1;

        for (int i = 0; i < 18; i++)
            journal[i] = 0;         
    }

    /**
     * Grows the column by copying it into a new array one longer and putting the item last.
     * Duplicates are kept, so adding item 9 to {3, 4} gives {3, 4, 9}.
     */
    public void addItem(int slot, int item)
    {
        byte[] old = slots[slot];
        int length = slots[slot].length;
        // A column of 127 entries is left unchanged with no error. This keeps every position
        // within the byte range used for itemOffset and for the loop index in removeItem.
        if (length >= 127)
            return;
        slots[slot] = new byte[length+1];
        for (int i = 0; i < length; i++)
            slots[slot][i] = old[i];
        slots[slot][length] = (byte)item;
        old = null;
    }

    /**
     * Removes only the first matching entry and shifts the rest left, so removing 3 from {3, 4, 3}
     * gives {4, 3}. An item not in the column leaves it untouched.
     */
    public void removeItem(int slot, int item)
    {
        int length = slots[slot].length;
        byte index = -1;

        // A byte index is enough because addItem caps a column at 127 entries.
        for (byte i = 0; i < length; i++)
        {
            if (slots[slot][i] == item)
            {
                index = i;
                break;
            }
        }
        if (index < 0)
            return;

        byte[] old = slots[slot];
        // Removing the only item leaves an empty array, which draw treats as a column with nothing
        // to show.
        slots[slot] = new byte[length-1];
        for (int i = 0; i < index; i++)
            slots[slot][i] = old[i];
        for (int i = index; i < length-1; i++)
            slots[slot][i] = old[i + 1];
        old = null;
    }

    /**
     * itemSlot selects the column and must be 0 to 3 to match frames 4 to 7. itemOffset is the
     * position within that column and must be below its length. boxPos 0 puts the highlight on the
     * tab row, and any other value puts it on the item area.
     */
    public void draw(Graphics g, byte itemSlot, byte itemOffset, byte boxPos)
    {
        //画框
        g.drawImage(game.itemFrames[0], 0, 0, 0);
        // Plain tabs sit 40 pixels apart, and the selected column's tab is then drawn over its
        // plain one; for example, column 2 uses frame 6 at x 80.
        for (int i = 0; i < 4; i++)
            g.drawImage(game.itemFrames[8 + i], i * 40, 0, 0);
        g.drawImage(game.itemFrames[4 + itemSlot], itemSlot * 40, 0, 0);

        //画当前方块位置
        if (boxPos == 0)
        {
            g.setColor(255, 255, 0);
            // The highlight follows the selected tab, 16 pixels into it, so column 2 gives a box
            // starting at x 96.
            g.drawRect(itemSlot * 40 + 16, 2, 29, 14);
        }
        else
        {
            g.setColor(255, 255, 0);
            g.drawRect(23, 34, 130, 68);
        }

        // Drawn at y 130, just above where the item name is written at y 134.
        g.drawImage(game.itemFrames[1], 0, 130, 0);

        //有道具
        if (slots[itemSlot].length > 0)
        {
            //有不只1个道具，画左右的箭头
            if (slots[itemSlot].length > 1)
            {
                // The arrows and the icon are centred on y = 66.
                g.drawImage(game.itemFrames[2], 10, 113 - 47, Graphics.VCENTER | Graphics.HCENTER);
                // The right arrow at x 166 mirrors the left one at x 10. Both appear only when the
                // column holds two or more items.
                g.drawImage(game.itemFrames[3], 166, 113 - 47, Graphics.VCENTER | Graphics.HCENTER);
            }
            // Two lookups happen here: the item id at the offset picks an iconIndex entry, which
            // picks the image. An empty column never reaches this point, so it shows only the
            // frames and the highlight.
            g.drawImage(game.iconImages[iconIndex[slots[itemSlot][itemOffset]]], game.screenWidth / 2, 113 - 47, Graphics.VCENTER | Graphics.HCENTER);
            g.setColor(255, 255, 255);
            // Names narrower than the 98 pixel window are drawn centred.
            if (game.font.stringWidth(itemNames[slots[itemSlot][itemOffset]]) < 98)
            {
                g.drawString(itemNames[slots[itemSlot][itemOffset]], game.screenWidth / 2, 134, Graphics.TOP | Graphics.HCENTER);
            }
            else
            {
                //名称过长时在裁剪区内滚动显示
                g.setClip(40, 134, 98, 22);
                // The clip keeps the text inside the 98 pixel window that starts at x 40, so the
                // text appears to slide under the window's edges.
                g.drawString(itemNames[slots[itemSlot][itemOffset]], 40 + scrollX, 134, 0);
                // Resets the clip to the whole screen so later drawing is not cut off.
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
                // Each call moves the text 3 pixels left. Once its right end passes the window's
                // left edge, it restarts at 98, the window's right edge. A 120 pixel name reaches
                // scrollX -123 after 41 calls and then jumps to 98.
                scrollX -= 3;
                if (game.font.stringWidth(itemNames[slots[itemSlot][itemOffset]]) + scrollX < 0)
                    scrollX = 98;
            }
        }
    }
}
