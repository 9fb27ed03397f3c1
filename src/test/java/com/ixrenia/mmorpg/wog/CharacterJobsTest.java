package com.ixrenia.mmorpg.wog;

import static com.ixrenia.mmorpg.wog.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.WorldModule;
import unnamed.ActionBar;
import unnamed.ActionMenu;
import unnamed.ChatMessage;
import unnamed.Actor;
import unnamed.CraftScreen;
import unnamed.GameScreen;
import unnamed.HistoryDialog;
import unnamed.HotkeyScreen;
import unnamed.HudManager;
import unnamed.ItemIdentifyPanel;
import unnamed.MailManager;
import unnamed.MountScreen;
import unnamed.Notifier;
import unnamed.OptionItem;
import unnamed.PlayerData;
import unnamed.SceneMap;
import unnamed.SkillNode;
import unnamed.SkillPanel;
import unnamed.Spell;
import unnamed.TitleMenuScreen;

/** The character jobs, opened from the HUD menu (-6 on GameScreen), against the stand-in game server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterJobsTest {

    @BeforeClass
    public static void enter() throws Exception {
        start();
        // a 元素使, the fourth class: its profile's look is the model of its gender, not of its class
        toCharacters("hero");
        keys(LSK, LSK);
        fillForm("hero1");
        // Three RIGHTs from the first class reach the fourth. Test a asserts 职业：元素使, so the count
        // must stay in step with it.
        keys(DOWN, RIGHT, RIGHT, RIGHT, LSK);
        // The GameScreen can show before the player stands on the map. me() dereferences
        // getFocus(), so the wait covers both.
        waitFor("the world", () -> top() instanceof GameScreen && SceneMap.getInstance().getFocus() != null);
    }

    /** Each job starts from the HUD: popups are confirmed and screens closed. */
    @Before
    public void home() throws Exception {
        // Bounded at 8 presses so that a screen that never closes fails the assert below instead
        // of looping. A dialog is confirmed with LSK and a screen is backed out with RSK.
        for (int i = 0; i < 8 && !(top() instanceof GameScreen && topDialog() == null); i++) {
            key(topDialog() != null ? LSK : RSK);
            Thread.sleep(100);
        }
        assertTrue(shown().toString(), top() instanceof GameScreen);
    }

    /** Opens the HUD menu and walks it: each number is how far down to move before selecting. */
    static void hud(int... downs) throws Exception {
        // The first LSK opens the menu. For example, hud(0, 4, 1) selects the first row, then the
        // fifth row of its submenu, then the second row of the next.
        key(LSK);
        for (int d : downs) {
            for (int i = 0; i < d; i++) {
                key(DOWN);
            }
            key(LSK);
        }
    }

    /**
     * getDeclaredField sees only a class's own fields, hence the walk up the superclasses.
     * NoSuchFieldException is checked, so inside waitFor it fails the wait at once instead of
     * timing out.
     */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Throws NullPointerException while the player has no focus. Inside waitFor that counts as
     * "not yet".
     */
    static PlayerData me() {
        return (PlayerData) SceneMap.getInstance().getFocus().getHost();
    }

    @Test
    public void a_attributesPkModeAndStatPoints() throws Exception {
        hud(0, 0);
        waitFor("attribute page", () -> top() instanceof ActionMenu);
        Object page = field(top(), "tabPanel");
        Vector<?> rows = (Vector<?>) field(field(page, "listPanel"), "items");
        // Rows are whole strings and are matched exactly. The faction row is matched only by its
        // label, since its value follows it.
        assertTrue(rows.toString(), rows.contains("等级：1") && rows.contains("职业：元素使") && rows.toString().contains("阵营："));
        // the equipment panel shows what the character wears (布衣 in slot 1)
        Vector<?> worn = (Vector<?>) field(field(field(top(), "buffPanel"), "grid"), "items");
        assertEquals("布衣", ((unnamed.EquipSlot) worn.elementAt(1)).getEquippedItem().item.name);
        // PK mode: into the mode list, one step left (和平 -> 善恶), save
        keys(DOWN, LEFT, LSK);
        waitFor("pk mode 1", () -> me().kind == 1);
        // stat points tab: one point on strength, down to save
        keys(UP, RIGHT);
        Object stats = field(page, "tabs");
        waitFor("stat page", () -> field(stats, "attrValues") != null);
        // One point goes on strength: 10 -> 11, leaving 4 free, so 5 were free before.
        keys(DOWN, LSK, DOWN, DOWN, DOWN, DOWN, DOWN, LSK);
        waitFor("strength 11", () -> ((int[]) field(stats, "attrValues"))[0] == 11);
        assertEquals(4, field(stats, "freePoints"));
        // saving again with no point placed is refused
        key(LSK);
        waitFor("refusal", () -> showing("您还没有分配潜力点"));
        // back up to the tab strip, over to the reputation tab
        key(LSK);
        Object tabs = field(page, "focus");
        // At most 12 UPs to climb back to the tab strip. RIGHT only moves between tabs once the
        // strip is active.
        for (int i = 0; i < 12 && !(Boolean) field(tabs, "active"); i++) {
            key(UP);
        }
        keys(RIGHT, RIGHT);
        // The reputation rows land in GameState.tradeItems: three rows, with 宙斯声望 third.
        waitFor("reputation", () -> GameState.getInstance().tradeItems.size() == 3);
        assertEquals("宙斯声望", ((unnamed.RelationRow) GameState.getInstance().tradeItems.elementAt(2)).name);
    }

    static boolean noticed(String part) {
        for (Object m : Notifier.getInstance().notices) {
            if (((ChatMessage) m).content.contains(part)) {
                return true;
            }
        }
        return false;
    }

    static Spell spell(Vector<?> list, int i) {
        return (Spell) list.elementAt(i);
    }

    @Test
    public void b_spellsLearnAndNeedLevel() throws Exception {
        hud(0, 3);
        Vector<?> spells = MailManager.getInstance().inbox;
        waitFor("spell list", () -> top() instanceof HudManager && spells.size() == 3);
        // second spell, 学习 (VIEW, 学习, ...)
        keys(DOWN, DOWN, LSK, DOWN, LSK);
        waitFor("learned", () -> spell(spells, 1).level == 1);
        // the first spell's next level needs level 6: LEVEL UP refused by the client
        keys(UP, LSK, DOWN, LSK);
        waitFor("refusal", () -> showing("您当前的等级不够"));
    }

    @Test
    public void c_spellHotkeyAndView() throws Exception {
        hud(0, 3);
        waitFor("spell list", () -> MailManager.getInstance().inbox.size() == 3);
        // 火球术: VIEW shows the spell card
        keys(DOWN, LSK, LSK);
        waitFor("spell card", () -> top() instanceof unnamed.ChatMessage2);
        key(RSK);
        // 设置热键 opens the hotkey screen
        keys(LSK, DOWN, DOWN, LSK);
        waitFor("hotkey screen", () -> top() instanceof HotkeyScreen);
        // 火球术 on key 3, then key 3 in the world casts it at the wolf
        waitFor("spell list", () -> MailManager.getInstance().inbox.size() == 3);
        // Key '3' is action bar slot 2, counted from key 1 at slot 0.
        keys(DOWN, '3');
        waitFor("bound", () -> ActionBar.getInstance().getItem((byte) 2) instanceof Spell && noticed("热键设置成功"));
        keys(RSK, RSK, RSK);
        waitFor("the world", () -> top() instanceof GameScreen);
        key('3');
        Actor wolf = SceneMap.getInstance().findEntityAnywhere(WorldModule.MONSTER_ID);
        // Each cast costs 10 of the 50 mana. The wolf loses PLAYER_DAMAGE from 100 per hit.
        waitFor("the fireball's hit", () -> ((PlayerData) wolf.getHost()).hp == 100 - WorldModule.PLAYER_DAMAGE);
        assertEquals(50 - 10, me().mp);
        waitFor("the cast over", () -> SceneMap.getInstance().getFocus().isIdle());
        // 属性, 战斗属性: the hp and mana left beside the maxima, the HUD's bars kept
        hud(0, 0);
        waitFor("attribute page", () -> top() instanceof ActionMenu);
        key(RIGHT);
        Object stats = field(field(top(), "tabPanel"), "tabs");
        // The wolf hit back once, so 100 - MONSTER_DAMAGE is left, both on this page and on the
        // HUD.
        waitFor("combat attributes", () -> (int) field(stats, "curHp") == 100 - WorldModule.MONSTER_DAMAGE);
        assertEquals(50 - 10, field(stats, "curMp"));
        assertEquals(100 - WorldModule.MONSTER_DAMAGE, me().hp);
        // a point saved there (strength 11 -> 12) keeps them
        keys(DOWN, LSK, DOWN, DOWN, DOWN, DOWN, DOWN, LSK);
        // Tests run in name order and share the character. Test a left strength at 11, so one more
        // point makes 12.
        waitFor("strength 12", () -> ((int[]) field(stats, "attrValues"))[0] == 12);
        assertEquals(100 - WorldModule.MONSTER_DAMAGE, me().hp);
        assertEquals(50 - 10, me().mp);
        home();
        // once it has cooled down (3 s), a second cast with the mana left: the wolf's answer kills
        Thread.sleep(3000);
        key('3');
        waitFor("the second hit", () -> ((PlayerData) wolf.getHost()).hp == 100 - 2 * WorldModule.PLAYER_DAMAGE);
        assertEquals(50 - 20, me().mp);
        waitFor("the revive menu", () -> top() instanceof unnamed.ReviveMenu);
        key(LSK);
        // Reviving restores the full 100 hp.
        waitFor("revived", () -> top() instanceof GameScreen && me().hp == 100);
        // leave and enter again: 火球术 is still on key 3
        hud(12, 4);
        waitFor("leave screen", () -> top() instanceof unnamed.OfflineRewardScreen);
        keys(DOWN, DOWN, LSK);
        waitFor("the cover", () -> top() == MainMenuScreen.getInstance());
        toCharacters("hero");
        keys(LSK, LSK);
        waitFor("the world again", () -> top() instanceof GameScreen && SceneMap.getInstance().getFocus() != null
                && ActionBar.getInstance().getItem((byte) 2) instanceof Spell);
        assertEquals("火球术", ((Spell) ActionBar.getInstance().getItem((byte) 2)).name);
    }

    @Test
    public void d_talentReset() throws Exception {
        hud(0, 3);
        waitFor("spell list", () -> MailManager.getInstance().inbox.size() == 3);
        key(RIGHT);
        Vector<?> passive = MailManager.getInstance().outbox;
        waitFor("passive list", () -> passive.size() == 1);
        // learn 强身健体 (one talent point), then 洗点 (VIEW, LEVEL UP, 设置热键, 洗点) and confirm
        keys(DOWN, LSK, DOWN, LSK);
        // resetPhase goes to 1 once a talent is learned and to 2 after the reset.
        waitFor("learned", () -> spell(passive, 0).level == 1 && GameState.getInstance().resetPhase == 1);
        keys(LSK, DOWN, DOWN, DOWN, LSK);
        waitFor("reset dialog", () -> showing("天赋洗点"));
        key(LSK);
        waitFor("reset", () -> showing("天赋点已重置") && GameState.getInstance().resetPhase == 2);
    }

    @Test
    public void e_technologyResearch() throws Exception {
        hud(0, 4, 0);
        waitFor("tech panel", () -> top() instanceof SkillPanel);
        // 精炼 needs 采矿 first
        keys(DOWN, DOWN, LSK);
        waitFor("refusal", () -> showing("您尚未达到升级条件"));
        keys(LSK, UP, LSK);
        waitFor("activated", () -> showing("采矿提升到1级"));
        // The first node of the first group is 采矿, now at level 1.
        SkillNode node = (SkillNode) SkillPanel.getInstance().skillGroups[0].items.elementAt(0);
        assertEquals(1, node.level);
    }

    @Test
    public void f_crafting() throws Exception {
        hud(0, 4, 1);
        waitFor("formulas", () -> top() instanceof CraftScreen);
        // 铁剑配方 -> 开始制造
        keys(DOWN, LSK);
        waitFor("recipe", () -> top() instanceof unnamed.RecipePanel);
        key(LSK);
        waitFor("crafted item", () -> top() instanceof ItemIdentifyPanel);
        assertEquals("铁剑", ((unnamed.EffectEntry) field(top(), "itemContext")).item.name);
        // 立刻鉴定: the sword is in the bag, identified in its slot
        key(LSK);
        waitFor("identified", () -> showing("鉴定成功，获得了铁剑"));
        // The crafted sword is in bag slot 9. The commands(9) call below relies on that slot.
        assertEquals("铁剑", GameState.getInstance().channelManager.getSlot((short) 9).itemType.name);
        // 钢盔 needs steel, which the character doesn't have
        keys(LSK, DOWN, LSK, LSK);
        waitFor("refusal", () -> showing("材料不足，无法制造钢盔"));
        // the sword made is worn as a weapon
        home();
        ItemJobsTest.openBag();
        ItemJobsTest.commands(9);
        choose("EQUIP");
        waitFor("the sword worn", () -> "铁剑".equals(ItemJobsTest.worn(2)));
    }

    @Test
    public void g_titles() throws Exception {
        hud(0, 6);
        waitFor("titles", () -> top() instanceof TitleMenuScreen && TitleMenuScreen.getInstance().itemLists[0].size() == 2);
        keys(DOWN, LSK, LSK);
        assertEquals("初出茅庐", me().title);
        assertEquals(2, ((OptionItem) TitleMenuScreen.getInstance().itemLists[0].elementAt(0)).state);
    }

    @Test
    public void h_chronicle() throws Exception {
        hud(0, 5);
        waitFor("chapters", () -> top() instanceof HistoryDialog);
        key(LSK);
        waitFor("chapter text", () -> top() instanceof HistoryDialog && "第一章 创世".equals(((HistoryDialog) top()).title));
        assertEquals("混沌之初，众神从虚空中诞生。", ((HistoryDialog) top()).body);
    }

    @Test
    public void i_mountRide() throws Exception {
        hud(2, 1);
        waitFor("mounts", () -> top() instanceof MountScreen);
        keys(DOWN, LSK);
        waitFor("riding", () -> MountScreen.getInstance().getSelectedMount().beastType == 1);
        // Speed is 7 while riding.
        assertEquals(7, SceneMap.getInstance().getFocus().speed);
        assertTrue(shown().toString(), showing("您骑上了战马"));
        // strengthen it once (3 stones, 2 a rank), then a second time with too few stones left
        keys(LSK, RIGHT, LSK);
        waitFor("strengthen screen", () -> top() instanceof unnamed.StrengthenScreen);
        key(LSK);
        // One strengthening takes the mount from rank 1 to 2.
        waitFor("rank 2", () -> MountScreen.getInstance().getSelectedMount().rank == 2);
        keys(LSK, DOWN, LSK);
        waitFor("refusal", () -> showing("对不起，您需要的材料不足"));
    }

    @Test
    public void j_envoySummon() throws Exception {
        hud(2, 0);
        waitFor("envoys", () -> top() instanceof unnamed.PetLoyaltyPanel);
        // the second envoy's loyalty is 0: summoning it is refused on the client
        keys(RIGHT, DOWN, LSK);
        waitFor("refusal", () -> showing("宠物忠诚度已经降到0了，无法进行召唤！"));
        keys(LSK, UP, LEFT, DOWN, LSK);
        waitFor("summoned", () -> showing("您召唤出了<小天使>"));
        assertEquals("小天使", ((PlayerData) me().followerTile.getHost()).name);
    }

    @Test
    public void j2_envoyPotentialReset() throws Exception {
        hud(2, 0);
        waitFor("envoys", () -> top() instanceof unnamed.PetLoyaltyPanel);
        // 小天使: down past its three attribute rows to 保存潜力点, right to 重置潜力点
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT, LSK);
        waitFor("reset screen", () -> top() instanceof unnamed.ReforgeScreen);
        assertEquals("小天使", unnamed.ReforgeScreen.getInstance().equip.info.name);
        assertEquals(1, unnamed.ReforgeScreen.getInstance().haveCount);
        key(LSK);
        waitFor("reset", () -> showing("小天使的潜力点已重置"));
        unnamed.GuildEntry2 envoy = (unnamed.GuildEntry2) GameState.getInstance().friendList.elementAt(0);
        assertEquals(15, envoy.costs[0]);
        assertEquals(5, envoy.getRemaining());
    }

    @Test
    public void k_onlineSalary() throws Exception {
        hud(11, 0);
        waitFor("salary", () -> top() instanceof unnamed.OfflineRewardScreen);
        keys(DOWN, LSK);
        // GameState.cameraX goes to 0 once the salary is paid.
        waitFor("paid", () -> showing("您领取了30绑定金币和200银币") && GameState.getInstance().cameraX == 0);
        // nothing left to take: the client says so without asking the server
        keys(LSK, LSK);
        waitFor("nothing left", () -> showing("您目前可领取的工资数为：0"));
    }

    @Test
    public void l_offlineExperience() throws Exception {
        // LEAVE GAME (游戏系统, 5th entry), 退出游戏 on the salary screen, an hour away, then back into the world
        hud(12, 4);
        waitFor("leave screen", () -> top() instanceof unnamed.OfflineRewardScreen);
        keys(DOWN, DOWN, LSK);
        waitFor("the cover", () -> top() == MainMenuScreen.getInstance());
        int hero = server.account("hero").characters.get(0).id;
        // setAway is retried every 50 ms, for up to 10 s, until it returns true.
        waitFor("left the world", () -> standin.CharacterModule.setAway(server, hero, 3600));
        toCharacters("hero");
        keys(LSK, LSK);
        // 3600 s away gives 7200, which is 2 per second.
        waitFor("offline reward", () -> top() instanceof unnamed.OfflineRewardScreen && GameState.getInstance().levelCap == 7200);
        // closed without taking; a minute away the next time: that minute's 120 beside the total
        key(RSK);
        hud(12, 4);
        waitFor("leave screen", () -> top() instanceof unnamed.OfflineRewardScreen);
        keys(DOWN, DOWN, LSK);
        waitFor("the cover", () -> top() == MainMenuScreen.getInstance());
        waitFor("left the world", () -> standin.CharacterModule.setAway(server, hero, 60));
        toCharacters("hero");
        keys(LSK, LSK);
        // 7200 was not taken, so 7320 = 7200 + the 120 for the last 60 s.
        waitFor("offline reward", () -> top() instanceof unnamed.OfflineRewardScreen && GameState.getInstance().levelCap == 7320);
        // The last absence in milliseconds: 60 s = 60000.
        assertEquals(60000, GameState.getInstance().serverTime);
        assertEquals(120, GameState.getInstance().portraitId);
        keys(DOWN, LSK);
        // Taking the reward clears levelCap to 0.
        waitFor("taken", () -> showing("您获得了7320点离线经验") && GameState.getInstance().levelCap == 0);
    }
}
