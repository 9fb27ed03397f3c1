/*
 * Maps fixed English interface strings to Chinese display text through one shared instance. The
 * private constructor fills a Hashtable with every pair once, when the class is loaded and the
 * static instance is built. Nothing in the class changes the table afterwards. Callers obtain the
 * instance through getInstance and pass each English string to translate. translate returns the
 * Chinese text for an exact key match and otherwise hands the input back unchanged, so
 * untranslated strings still display in English.
 */
package unnamed;

import java.util.Hashtable;

/**
 * 游戏内文字汉/英翻译器
 */

public final class GameTextTranslator
{

	/**
	 * Created eagerly during class initialization, so the whole table is built the first time the
	 * class is used, before getInstance can return. Java's class-initialization rules make that
	 * finished object visible to every thread that reads this field afterwards.
	 */
	private static GameTextTranslator instance = new GameTextTranslator();

	/**
	 * Returns the same object on every call. No lazy creation or null check is needed because the
	 * field is set at class load and nothing in the class reassigns it.
	 */
	public static GameTextTranslator getInstance()
	{
		return instance;
	}

	/**
	 * Private, so the static field holds the only instance this class creates itself.
	 */
	private GameTextTranslator()
	{
		// translations is declared at the bottom of the class, but Java runs instance field
		// initializers before the constructor body, so the table already exists here. Keys are
		// matched exactly: case, spaces and punctuation all count.
		this.translations.put("MY BAG", "我的背包");
		this.translations.put("OK", "确定");
		this.translations.put("CLOSE", "关闭");
		this.translations.put("SELECT", "选择");
		this.translations.put("MY EQUIPMENT", "我的装备");
		this.translations.put("VIEW", "详情");
		this.translations.put("DROP", "丢弃");
		this.translations.put("DROP ALL", "丢弃全部");
		this.translations.put("CANCEL", "取消");
		this.translations.put("CHARACTER", "我的角色");
		this.translations.put("BAG & EQUIP", "装备物品");
		this.translations.put("MY MAILS", "邮件交易");
		this.translations.put("MY FRIENDS", "社交关系");
		this.translations.put("ATTRIBUTES", "属性");
		this.translations.put("COMMON", "基础属性");
		this.translations.put("FIGHTING", "战斗属性");
		this.translations.put("HONOR", "声望");
		this.translations.put("EQUIP", "装备");
		this.translations.put("UNEQUIP", "卸载");
		this.translations.put("COMPARE", "比较");
		this.translations.put("COMPOUND", "合成");
		this.translations.put("DISMANTLING", "拆解");
		this.translations.put("USE", "使用");
		this.translations.put("EQUIPMENT", "装备");
		this.translations.put("REQUIRE LEVEL", "需求等级");
		this.translations.put("VOCATION", "职业");
		this.translations.put("CONSUMABLES", "消耗品");
		this.translations.put("MATERIAL", "材料");
		this.translations.put("ITEM", "物品");
		this.translations.put("BAG1", "背包1");
		this.translations.put("BAG2", "背包2");
		this.translations.put("BAG3", "背包3");
		this.translations.put("BAG", "背包");
		this.translations.put("QUEST STUFFS", "任务物品");
		this.translations.put("QUEST STUFF", "任务物品");
		this.translations.put("BODY", "身体");
		this.translations.put("WAIST", "腰部");
		this.translations.put("HEAD", "头部");
		this.translations.put("GLOVES", "手套");
		this.translations.put("HORSE", "坐骑");
		this.translations.put("LEFTHAND", "左手");
		this.translations.put("NICK", "颈部");
		this.translations.put("LEGS", "腿部");
		this.translations.put("RIGHTHAND", "右手");
		// Distinct keys may share one value. RING and RING2 both yield 手指, as BADGE and BADGE2
		// both yield 徽章, so the mapping cannot be reversed uniquely from Chinese back to English.
		this.translations.put("RING", "手指");
		this.translations.put("RING2", "手指");
		this.translations.put("FOOT", "脚部");
		this.translations.put("WRIST", "手腕");
		this.translations.put("BADGE", "徽章");
		this.translations.put("BADGE2", "徽章");
		this.translations.put("HOTKEY SETTING", "设置热键");
		this.translations.put("ACTIVATE", "激活");
		this.translations.put("QUESTS", "任务");
		this.translations.put("BUY", "购买");
		this.translations.put("SELL", "出售");
		this.translations.put("TRADE", "交易");
		this.translations.put("REPAIR", "修理");
		this.translations.put("LEARN SPELL", "学习职业技能");
		this.translations.put("ENTER", "进入");
		this.translations.put("LEAVE", "返回");
		this.translations.put("enter or not?", "是否进入?");
		this.translations.put("Disconnect with server!", "与服务器连接中断!");
		this.translations.put("UNACTIVATE", "尚未激活");
		// The trailing colon is part of the key, so "LEVEL:" becomes "等级：" with a full-width
		// colon, while "LEVEL" without it is not found and comes back unchanged.
		this.translations.put("LEVEL:", "等级：");
		this.translations.put("MY SPELLS", "法术及天赋");
		this.translations.put("SPELLS", "法术");
		this.translations.put("PASSIVE SPELLS", "天赋");
		this.translations.put("MY SKILLS", "科技技能");
		this.translations.put("THE REMAINING SPELL POINTS:", "法术剩余点数：");
		this.translations.put("THE REMAINING PASSIVE SKILL POINTS:", "天赋剩余点数：");
		this.translations.put("THE REMAINING SKILL POINTS:", "生活技能剩余点数：");
		this.translations.put("LEVEL UP", "升级");
		this.translations.put("INPUT", "输入");
		this.translations.put("LOGIN", "登录");
		this.translations.put("BACK", "返回");
		this.translations.put("LOGIN TO GAME", "登录游戏");
		this.translations.put("ACCOUNT:", "登录帐号：");
		this.translations.put("PASSWORD:", "登录密码：");
		this.translations.put("REPASSWORD:", "重复密码：");
		this.translations.put("FORGET PASSWORD", "忘记密码");
		this.translations.put("REGIST ACCOUNT", "注册帐号");
		this.translations.put("LEAVE GAME", "离开游戏");
		this.translations.put("Quit game,are you sure?", "您确认要离开游戏吗?");
		// ENTER was already put above. Hashtable.put replaces the earlier value, and both values
		// are identical, so the result is the same. The same holds for the repeated LEVEL UP, TALK
		// PRIVIDER, IMPRESS and TRADE entries; if two puts of one key ever differed, the later
		// line would win.
		this.translations.put("ENTER", "进入");
		this.translations.put("OPTIONS", "选项");
		this.translations.put("CREATE", "创建");
		this.translations.put("DELETE", "删除");
		this.translations.put("MOBILE:", "手机号码：");
		this.translations.put("IDCARD CODE:", "身份证号：");
		this.translations.put("TRUE NAME:", "真实姓名：");
		this.translations.put("EMAIL:", "电子邮件：");
		this.translations.put("CHARACTER NAME:", "角色名：");
		this.translations.put("CREATE CHARACTER", "创建角色");
		this.translations.put("VOCATION:", "职业：");
		this.translations.put("CAMP:", "阵营：");
		this.translations.put("CONSTELLATION:", "星座：");
		this.translations.put("SEX:", "性别：");
		this.translations.put("Character must to be blank!", "角色名必须填写,并且在1-5个汉字内!");
		this.translations.put("ATHENA", "雅典娜");
		this.translations.put("ARES", "阿瑞斯");
		this.translations.put("NEUTRAL", "中立方");
		this.translations.put("MONSTER", "怪物方");
		this.translations.put("PET", "宠物");
		this.translations.put("Fighting unable,check ur camps plz", "你不能攻击该阵营玩家");
		this.translations.put("TARGET", "目标");
		// The value equals the key, so this entry yields the same text as the fallback in
		// translate would.
		this.translations.put("NPC", "NPC");
		this.translations.put("MONSTERS", "怪物");
		this.translations.put("PLAYERS", "玩家");
		this.translations.put("COLLICTIONS", "采集物");
		this.translations.put("NONE BESIDE YOU", "你周围没有");
		this.translations.put("NO FOCUSABLED AROUND YOU", "你周围没有可聚焦对象");
		this.translations.put("Belong to", "属于");
		this.translations.put("unable to fight", "不能攻击");
		this.translations.put("camp", "阵营");
		this.translations.put("spell unable", "该法术不能使用");
		this.translations.put("Out of range", "距离太远");
		this.translations.put("FUNCTIONS", "游戏功能");
		this.translations.put("SELECT TARGET", "锁定目标");
		this.translations.put("Help you find the monsters,npcs and players around you.", "允许你查找在你身旁的怪物、NPC及其他玩家。");
		this.translations.put("WALKING TO EAST", "向东行走");
		this.translations.put("Let your charactor walking to east.", "允许你控制角色向东(右方向)行走。");
		this.translations.put("WALKING TO SOUTH", "向南行走");
		this.translations.put("Let your charactor walking to south.", "允许你控制角色向南(向下)行走。");
		this.translations.put("WALKING TO WEST", "向西行走");
		this.translations.put("Let your charactor walking to west.", "允许你控制角色向西(左方向)行走。");
		this.translations.put("WALKING TO NORTH", "向北行走");
		this.translations.put("Let your charactor walking to north.", "允许你控制角色向北(向上)行走。");
		this.translations.put("PRESS KEY 1-8 TO SET", "按数字键1-9设置热键");
		this.translations.put("HOTKEY UNABLE", "不允许设为热键");
		this.translations.put("Hello,what can I do for you?", "你好,有什么可以帮助你吗?");
		this.translations.put("What you want to buy?", "请问你想买些什么?");
		// This value ends with a space and the value for "first!" starts with one. Translating the
		// two fragments separately and joining them around a spell name X gives "你必须先学习 X
		// 后才能激活当前法术!".
		this.translations.put("You must learn", "你必须先学习 ");
		this.translations.put("first!", " 后才能激活当前法术!");
		this.translations.put("Father Skills", "上级法术");
		this.translations.put("CHAT ROOM", "聊天室");
		this.translations.put("ALL", "全部");
		this.translations.put("WORLD", "世界");
		this.translations.put("PRIVIDER", "私聊");
		this.translations.put("GUILD", "公会");
		this.translations.put("TEAM", "队伍");
		this.translations.put("BULLETIN", "系统");
		this.translations.put("TALK PRIVIDER", "私聊");
		this.translations.put("CONTINUE", "继续");
		this.translations.put("ACCEPT", "接受");
		this.translations.put("CHOICEABLE", "可选");
		this.translations.put("MY QUESTS", "我的任务");
		this.translations.put("OBJECTIVE", "任务目标");
		this.translations.put("FIND PATH", "自动寻径");
		this.translations.put("DETAIL", "详情");
		this.translations.put("ABANDON", "放弃");
		this.translations.put("This mission dosn't allow use FIND PATH function.", "此任务不允许使用自动寻径功能!");
		this.translations.put("QUEST", "任务");
		this.translations.put("SOME REWARDS NEED TO CHOICE", "有需要选择的奖励物品");
		this.translations.put("TALK", "对话");
		this.translations.put("BASE REWARDS:", "基本奖励：");
		this.translations.put("HORNOR REWARDS:", "荣誉奖励：");
		this.translations.put("STUFF REWARDS:", "物品奖励：");
		this.translations.put("CHOICE ONE FROM FOLLOWING LIST:", "以下物品选择一个：");
		this.translations.put("You must choice one from the choice-list!", "你必须选择一个奖励物品!");
		this.translations.put("MISSION REWARDS", "任务奖励");
		this.translations.put("COMPLETE", "完成");
		this.translations.put("NEXT LEVEL NEED:", "升到下一级所需：");
		this.translations.put("ACTIVATE REQUEST:", "激活需要：");
		this.translations.put("GAME MONEY:", "银币：");
		this.translations.put("SPELL POINT:", "技能点：");
		this.translations.put("Require target", "未锁定目标");
		this.translations.put("In cooling time", "冷却时间未到");
		this.translations.put("Require more magic", "魔法不足");
		this.translations.put("Non-war state, can not attack", "非敌对状态不能攻击");
		this.translations.put("The same Guild, not attacks", "同公会不能攻击");
		this.translations.put("The same Alliance, not attacks", "同盟公会不能攻击");
		this.translations.put("In-war state, can not use", "战争状态不能使用");
		this.translations.put("LEARN SKILLS", "科技研发");
		this.translations.put("MAKING FORMULAS", "科技生产");
		this.translations.put("Require SkillPoint:", "需消耗技能点:");
		this.translations.put("MY PETS", "我的守护者");
		this.translations.put("INFOR", "资料");
		this.translations.put("MEMBERS", "成员");
		this.translations.put("TECH", "科技");
		this.translations.put("STORAGE", "仓储");
		this.translations.put("LEVEL UP", "升级");
		this.translations.put("MESSAGES", "请求");
		this.translations.put("GUILD TRANSFER", "转让公会");
		this.translations.put("SET MANAGER", "设为管理员");
		this.translations.put("TICK OUT", "删除成员");
		this.translations.put("MODIFY NOTICE", "修改公告");
		this.translations.put("VIEW GUILD TECHNOLEGY", "查看公会科技");
		this.translations.put("PUT STUFFS", "放入物品");
		this.translations.put("GET STUFFS", "分配给");
		this.translations.put("INCREASE THE STORAGES", "扩容");
		this.translations.put("EVENTS", "事件");
		this.translations.put("SOCIALITY", "社交");
		this.translations.put("MAKE FRIENDS", "加为好友");
		this.translations.put("SEND MAIL", "发送邮件");
		this.translations.put("MAKE BROTHERS", "结拜");
		this.translations.put("MAKE MASTER", "拜师");
		this.translations.put("MAKE APPRENTICE", "收徒");
		this.translations.put("MARRY", "结婚");
		this.translations.put("COLLECT", "采集");
		this.translations.put("PICK UP ALL", "全部拾取");
		this.translations.put("PICK UP", "拾取");
		this.translations.put("CHANGE EQUIPMENT", "更换装备");
		this.translations.put("STRENGTHEN", "强化");
		this.translations.put("EQUIPMENT STRENGTHEN", "装备强化");
		this.translations.put("Require GameMoney:", "需要花费银币：");
		this.translations.put("Put the materials for strengthen", "请在下方分配强化材料");
		this.translations.put("Life Symbol", "保命符");
		this.translations.put("Lucky Symbol", "幸运符");
		this.translations.put("Success Rate:", "成功率：");
		this.translations.put("PUT", "放入");
		this.translations.put("REMOVE", "移出");
		this.translations.put("START STRENGTHEN", "开始强化");
		this.translations.put("Select equipment for overprint", "选择适合该材料铭刻的装备");
		this.translations.put("Following are impressed:", "该装备已存在的铭刻属性:");
		this.translations.put("UN-IMPRESS", "未铭刻");
		this.translations.put("IMPRESS", "铭刻");
		this.translations.put("EQUIPMENT IMPRESS", "装备铭刻");
		this.translations.put("START IMPRESS", "开始铭刻");
		this.translations.put("IMPRESS", "铭刻");
		this.translations.put("OVERPRINT", "铭刻");
		this.translations.put("PUNCHING", "打孔");
		this.translations.put("EQUIPMENT PUNCHING", "装备打孔");
		this.translations.put("Punching status:", "装备目前的开孔情况:");
		this.translations.put("materials for punching:", "适用如下材料进行开孔:");
		this.translations.put("not enough!", "材料不足!");
		this.translations.put("EMBED", "镶嵌");
		this.translations.put("Materials for embed:", "镶嵌材料:");
		// Differs from the USE key only by case. Because lookup is case-sensitive, both spellings
		// need their own entry to be translated, and here they map to the same text.
		this.translations.put("Use", "使用");
		this.translations.put("CHANGE MATERIALS", "更换材料");
		this.translations.put("EQUIPMENT EMBED", "装备镶嵌");
		this.translations.put("MY TEAM", "我的队伍");
		this.translations.put("TEAM MEMBERS", "队伍成员");
		this.translations.put("LEAVE TEAM", "离开队伍");
		this.translations.put("DISMISS TEAM", "解散队伍");
		this.translations.put("Assemble a team first!", "您需要先加入一个队伍！");
		this.translations.put("AGREE", "同意");
		this.translations.put("REFUSE", "拒绝");
		this.translations.put("MY GUILD", "我的公会");
		this.translations.put("TALK PRIVIDER", "私聊");
		this.translations.put("WRITE MAIL", "写邮件");
		this.translations.put("MAKE FRIEND", "加为好友");
		this.translations.put("MY IN-BOX", "我的收件箱");
		this.translations.put("MAIL", "来信");
		this.translations.put("TRADE", "交易");
	}

	/**
	 * 将英文翻译为中文
	 * 
	 * @param source
	 *            String
	 * @return 中文或者英文。
	 */
	public final String translate(String source)
	{
		// The table is a raw Hashtable, so get returns Object and the cast is required; the cast
		// cannot fail because the constructor stores only String values. Hashtable rejects null
		// keys, so translate(null) throws NullPointerException instead of returning null.
		// Hashtable methods are synchronized, so each lookup takes the table's lock.
		String obj = (String) this.translations.get(source);
		// Hashtable never holds null values, so null from get can only mean the key has no entry.
		if (obj == null)
		{
			// Returns the argument itself, the same reference. For example, translate("Exit")
			// returns "Exit", while translate("OK") returns "确定".
			return source;
		}
		else
		{
			return obj;
		}
	}

	/**
	 * Raw Hashtable from English key to Chinese value. It is filled only in the constructor and
	 * afterwards only read by translate.
	 */
	private Hashtable translations = new Hashtable();
}
