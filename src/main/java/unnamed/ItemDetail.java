/*
 * List entry for mail or trade records, drawn and labelled by a list view through ListItem. It
 * carries the message text and up to five attachment slots with parallel time and index arrays,
 * and hasAttachment checks whether any slot is filled. buildMailText and buildSellerText assemble
 * colour-tagged text with translated labels. renderIcon and getTitle switch on state and type: a
 * state above 1 marks a row that loads further data, type 0 is mail, and any other value is trade.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ixrenia.mmorpg.wog.GameResources;

public final class ItemDetail
implements ListItem
{

    /**
     * 0 selects the mail icons and an author/date title; any other value uses the trade icon and a
     * date-only title.
     */
    public byte type = 0;	//邮件，交易

    public int score = 15;

    public boolean hasNew = false;	//已读/未读
    public boolean hasImage = false;	//有图/无图

    public String title;
    public String body;
    
    
    public String author = "张三";
    public String date = "12-15";

    public int pageCount;

    public int width = 80;

    public Item2[] slots = new Item2[5];

    /**
     * slotTimes and slotIndices are sized from slots, so all three arrays share the same five
     * indices.
     */
    public long[] slotTimes = new long[slots.length];

    public short[] slotIndices = new short[slots.length];

    /**
     * Values above 1 make this a load-more row with no icon and a fixed title.
     */
    public byte state = 0;

    /**
     * Stops at the first non-null slot; an all-null array returns false.
     */
    public boolean hasAttachment()
    {
        for (byte i = 0; i < slots.length; i++)
        {
            if (slots[i] != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the default title and body; other fields keep their initialisers.
     */
    public ItemDetail()
    {
    	title = "点评红楼梦";
    	body  = "1、《红楼梦》我至少读了五遍……我是把它当历史读的。开头当故事读，后来当历史读。什么人都不注意《红楼梦》的第四回，那是个总纲，还有《冷子兴演说荣国府》、《好了歌》和注。第四回《葫芦僧乱判葫芦案》，讲护官符，提到四大家族：“贾不假，白玉为堂金作马。阿房宫，三百里，住不下金陵一个史。丰年好大雪，珍珠如土金如铁。东海缺少白玉床，龙王来请金陵王。”《红楼梦》写四大家族，阶级斗争激烈，几十条人命。统治者二十几人(有人算了说是三十三人)，其他都是奴隶，三百多个，鸳鸯、司棋、尤二姐、尤三姐等等。讲历史不拿阶级斗争观点讲，就讲不通。<br>2、中国有四部经典文学名著：《西游记》、《水浒传》、《三国演义》和《红楼梦》。<br>3、不读五遍《红楼梦》，没必要发表评论。<br>4、大观园里贾宝玉的命根是系在颈上的一块石头，国民党的命根是它的军队，怎么好说不“保障”，或者虽有“保障”而不“确实”呢？<br>5、《红楼梦》不仅要当做小说看，而且要当做历史看。他写的是很细致的、很精细的社会历史。他的书中写了几百人，有三四百人，其中只有三十三人是统治阶级，约占十分之一，其余都是被压迫的。牺牲的、死的很多，如鸳鸯、尤二姐、尤三姐、司棋、金钏、晴雯、秦可卿和她的一个丫环。秦可卿实际是自杀的，书上看不出来。贾宝玉对这些人都是同情的。你们看过《金瓶梅》没有？这部书写了宋朝的真正社会历史，暴露了封建统治，揭露了统治者和被统治者的矛盾，也有一部分写得很细致。《金瓶梅》是《红楼梦》的祖宗，没有《金瓶梅》就写不出《红楼梦》。但是，《金瓶梅》的作者不尊重女性，《红楼梦》、《聊斋志异》是尊重女性的。";
    }

    
    public char[] buildMailText()
    {
    	// Only the labels pass through the translator; author, title and body are inserted
    	// unchanged, separated by <br>.
    	String s1 = "<c=11848669>"+GameTextTranslator.getInstance().translate("来自：")+"</c>"+author;
    	s1 += "<br><c=11848669>"+GameTextTranslator.getInstance().translate("标题：")+"</c>"+title;
    	s1 += "<br><c=11848669>"+GameTextTranslator.getInstance().translate("邮件正文：")+"</c>"+body;
        return s1.toCharArray();
    }

    public char[] buildSellerText()
    {
    	String s1 = "<c=11848669><s=0x000000>"+GameTextTranslator.getInstance().translate("卖方：")+"</s></c>"+author;
    	s1 += "<br><c=11848669><s=0x000000>"+GameTextTranslator.getInstance().translate("卖方附言：")+"</s></c>"+body;
        return s1.toCharArray();
    }
    /**
     * Draws at (x, y) and returns {width, height} as bytes; anchor 20 is
     * Graphics.TOP|Graphics.LEFT.
     */
    public byte[] renderIcon(Graphics g, int x, int y, int selected)
    {
        if (state > 1) //空
        {
            return new byte[]
            {
                0, 0
            };
        }
        else if (type==0)
        {
            byte[] data = new byte[2];
            Image img0;
        	Image img1=null;
        	if(hasNew){
        		img0 = GameResources.mailReadIcon;
        	}else{
        		img0 = GameResources.mailUnreadIcon;
        	}
            
            g.drawImage(img0, x, y, 20);
            // The attachment icon sits 2 pixels right of the first, and the width spans both: 16-
            // and 12-wide icons give 30. Sizes are cast to byte, so values above 127 wrap.
            if(hasImage){

            	img1 = GameResources.mailAttachIcon;
            	g.drawImage(img1, x+img0.getWidth()+2, y, 20);
                data[0] = (byte)(img0.getWidth()+2+img1.getWidth());
                data[1] = (byte)img0.getHeight();
            }else{
            	data[0] = (byte)img0.getWidth();
                data[1] = (byte)img0.getHeight();
            }
            return data;
        }
        else
        {
            byte[] data = new byte[2];
            Image img0 = GameResources.mailTradeIcon;
            g.drawImage(img0, x, y, 20);
            data[0] = (byte)img0.getWidth();
            data[1] = (byte)img0.getHeight();
            return data;
        }
    }

    public String getTitle()
    {
        if (state > 1)
        {
            return "<c=0xffffff>读取后续数据</c>";
        }
        else if (type==0)
        {
            // With title "A", author "B" and date "12-15", this returns "A(B/12-15)".
            return title + '(' + author + '/' + date + ')';
        }
        else
        {
            return title + '(' + date +  ')';
        }
    }

    public String getHint()
    {
    	return "";
    }

    public Object getData()
    {
        return this;
    }
}
