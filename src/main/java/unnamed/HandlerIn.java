/*
 * Decodes the server's skill packets, chosen by packetId: skill lists, one skill's detail shown as
 * a formatted tooltip screen, and a skill upgrade. handle dispatches on packetId. The list packets
 * go through readSkillList, which builds Spell objects and appends them to MailManager's inbox for
 * list type 0 or its outbox otherwise. The upgrade path finds an existing Spell there by index and
 * rewrites it. readSkillDetail and readOptionalSkill read shared sub-layouts, so every reader must
 * consume fields in exactly the server's order. Silver and resetPhase in GameState are refreshed
 * by the list and upgrade packets and later read by describeLevelRequirement.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import java.io.DataInputStream;
import java.io.IOException;

public final class HandlerIn extends PacketHandler
{
    public final void handle(DataInputStream dataInputStream)
    {
        // The list packet carries a status byte and a list type; the list is read only when status
        // is 1, and any other status leaves GameState and the spell lists untouched.
        if (packetId == 2102785)
        {
            DataInputStream packet = dataInputStream;
            try
            {
                byte status = packet.readByte();
                byte listType = packet.readByte();
                if (status == 1)
                {
                    readSkillList(listType, packet);
                }
                return;
            }
            catch (IOException ioexception)
            {
                return;
            }
            finally
            {
                // Runs on the normal return, the early return and the IOException path alike, so
                // the pending dialog timeout is cleared whenever this packet arrives; the other
                // branches, including upgradeSkill, do the same.
                DialogManager.getInstance().clearTimeout();
            }
        }
        else
        if (packetId == 2103041)
        {
            DataInputStream packet = dataInputStream;
            try
            {
                byte status = packet.readByte();
                byte skillType = packet.readByte();
                // The int after the type byte is consumed in every case; the rest of the packet is
                // read only when status is 1.
                packet.readInt();
                if (status == 1)
                {
                    packet.readInt();
                    packet.readInt();
                    String skillName = packet.readUTF();
                    byte skillLevel = packet.readByte();
                    String skillDescription = packet.readUTF();
                    // The title shows name and level; when the level is zero or less it is
                    // replaced just below by the not-learned form, so only one title is used.
                    String text = (new StringBuffer()).append("<c=0x00FF00><s=0x040300>").append(skillName).append("(").append(skillLevel).append("级)").append("</s></c>").toString();
                    if (skillLevel <= 0)
                    {
                        text = (new StringBuffer()).append("<c=0xFF0000><s=0x040300>").append(skillName).append("(尚未学习)").append("</s></c>").toString();
                    }
                    text = (new StringBuffer()).append(text).append("<br><c=0xFCB159>").append(skillDescription).append("</c>").toString();
                    // skillType 0 selects the active-skill block of ten fields and any other value
                    // selects the three-field attribute block; readSkillDetail reads these same
                    // two layouts into Spell objects.
                    if (skillType == 0)
                    {
                        short manaCost = packet.readShort();
                        byte castSeconds = packet.readByte();
                        short cooldownSeconds = packet.readShort();
                        byte groupFlag = packet.readByte();
                        short baseDamageRate = packet.readShort();
                        byte attributeIndex = packet.readByte();
                        int attributeValue = packet.readInt();
                        short critRate = packet.readShort();
                        // These two trailing fields are consumed unread so the next-level id that
                        // follows is taken from the right offset.
                        packet.readInt();
                        packet.readShort();
                        if (groupFlag != 0)
                        {
                            text = (new StringBuffer()).append(text).append("<br><c=0xFCB159>群体法术</c>").toString();
                        }
                        if (baseDamageRate > 0)
                        {
                            // The rate arrives in hundredths and is divided with integer division,
                            // so 1250 shows as 12% and any value from 1 to 99 shows as 0%.
                            text = (new StringBuffer()).append(text).append("<br><c=0x43B3BE>基础伤害率：").append(baseDamageRate / 100).append("%</c>").toString();
                        }
                        if (attributeValue > 0)
                        {
                            // attributeIndex is used directly as an index into
                            // GameState.attributeNames, so the server must send a valid index.
                            text = (new StringBuffer()).append(text).append("<br><c=0x43B3BE>").append(GameState.attributeNames[attributeIndex]).append("：").append(attributeValue).append("</c>").toString();
                        }
                        if (critRate > 0)
                        {
                            text = (new StringBuffer()).append(text).append("<br><c=0x43B3BE>爆击提高率：").append(critRate / 100).append("%</c>").toString();
                        }
                        if (manaCost > 0)
                        {
                            text = (new StringBuffer()).append(text).append("<br><c=0xF5E576>消耗魔法：").append(manaCost).append("</c>").toString();
                        }
                        if (castSeconds > 0)
                        {
                            text = (new StringBuffer()).append(text).append("<br><c=0xF5E576>咏唱时间：").append(castSeconds).append(" 秒</c>").toString();
                        }
                        if (cooldownSeconds > 0)
                        {
                            text = (new StringBuffer()).append(text).append("<br><c=0xF5E576>冷却时间：").append(cooldownSeconds).append(" 秒</c>").toString();
                        }
                    }
                    else
                    {
                        byte attributeIndex = packet.readByte();
                        int attributeValue = packet.readInt();
                        byte valueType = packet.readByte();
                        // A zero value adds no line, and a valueType other than 0 or 1 adds
                        // nothing either, although all three fields have already been consumed.
                        if (attributeValue != 0)
                        {
                            // valueType 0 is an absolute value, 1 a percentage in hundredths
                            if (valueType == 0)
                            {
                                text = (new StringBuffer()).append(text).append("<br><c=0x43B3BE>").append(GameState.attributeNames[attributeIndex]).append("：").append(attributeValue).append("</c>").toString();
                            } else
                            if (valueType == 1)
                            {
                                // Integer division truncates here too: an attributeValue of 550
                                // shows as 5%.
                                text = (new StringBuffer()).append(text).append("<br><c=0x43B3BE>").append(GameState.attributeNames[attributeIndex]).append("：").append(attributeValue / 100).append("%</c>").toString();
                            }
                        }
                    }
                    int nextLevelId;
                    // A next-level id above zero means a requirement block of level, money and talent
                    // points follows; at zero nothing more is read.
                    if ((nextLevelId = packet.readInt()) > 0)
                    {
                        short requiredLevel = packet.readShort();
                        int requiredMoney = packet.readInt();
                        byte requiredPoints = packet.readByte();
                        // The points line is shown only when skillType is 1.
                        text = (new StringBuffer()).append(text).append(describeLevelRequirement(GameTextTranslator.getInstance().translate("NEXT LEVEL NEED:"), requiredLevel, requiredPoints, requiredMoney, skillType == 1)).append("<br>").toString();
                    }
                    // The finished markup string becomes a ChatMessage2 pushed onto the screen
                    // stack, so the tooltip appears only when status is 1.
                    ChatMessage2 chatMessage2 = new ChatMessage2(text);
                    ScreenManager.getInstance().pushScreen(chatMessage2);
                }
                return;
            }
            catch (IOException ioexception)
            {
                return;
            }
            finally
            {
                DialogManager.getInstance().clearTimeout();
            }
        }
        else
        if (packetId == 2103297)
        {
            upgradeSkill(dataInputStream);
            return;
        }
        if (packetId == 2175489)
        {
            DataInputStream packet = dataInputStream;
            try
            {
                // Unlike the first list packet, this one opens with a DialogManager message and
                // has no status byte; the list type and list follow only when readMessage returns
                // true.
                if (DialogManager.readMessage(packet, null))
                {
                    byte listType = packet.readByte();
                    readSkillList(listType, packet);
                }
                return;
            }
            catch (IOException ioexception)
            {
                return;
            }
            finally
            {
                DialogManager.getInstance().clearTimeout();
            }
        } else
        {
            return;
        }
    }

    /**
     * Applies an upgrade reply to a Spell already held in the inbox or outbox. The header
     * refreshes silver and resetPhase, then the detail and next-level blocks are read into that
     * Spell. A system message and a HUD refresh follow, and the first matching action-bar entry is
     * brought up to date.
     */
    private void upgradeSkill(DataInputStream dataInputStream)
    {
        try
        {
            if (DialogManager.readMessage(dataInputStream, null))
            {
                byte listType = dataInputStream.readByte();
                int effectId = dataInputStream.readInt();
                GameState.getInstance().silver = dataInputStream.readInt();
                GameState.getInstance().resetPhase = dataInputStream.readShort();
                int slotIndex = dataInputStream.readInt();
                Combatant actionSlot = null;
                // List type 0 looks in the inbox and any other value in the outbox, which mirrors
                // where readSkillList stored the spell.
                if (listType == 0)
                {
                    actionSlot = MailManager.getInstance().findInbox(slotIndex);
                } else
                {
                    actionSlot = MailManager.getInstance().findOutbox(slotIndex);
                }
                if (actionSlot == null)
                {
                    (new StringBuffer()).append("法术激活,但是客户端未能找到对应法术位置[").append(slotIndex).append("]").toString();
                    // With no spell at that index the rest of the packet is left unread, but
                    // silver and resetPhase have already been updated.
                    return;
                }
                Spell spell;
                // The spell's existing passive flag decides which layout readSkillDetail consumes,
                // so it must still match the list type the spell was loaded with.
                readSkillDetail(spell = (Spell)actionSlot.getData(), dataInputStream);
                spell.setIconId(spell.iconId);
                spell.effectId = effectId;
                spell.nextLevel = readOptionalSkill(dataInputStream);
                // spell.level is the byte readSkillDetail just stored, so the message reports the
                // new level.
                Notifier.getInstance().addSystemMessage("", (new StringBuffer()).append("<c=0x00ff00>法术<").append(spell.name).append(">升到 ").append(spell.level).append(" 级</c>").toString());
                HudManager.getInstance().onShow();
                // update the same spell wherever it sits on the action bar
                for (byte index = 0; index < ActionBar.getInstance().keyCodes.length * 2; index++)
                {
                    ActionSlot actionSlot1 = ActionBar.getInstance().findSlot(index);
                    if ((actionSlot1.owner instanceof Spell))
                    {
                        Spell spell1;
                        if (((Combatant)(spell1 = (Spell)actionSlot1.owner)).level == ((Combatant)spell).level)
                        {
                            // The cache entry is removed under the old effectId before that field
                            // is overwritten, and the spell is then put back so tileCache holds it
                            // with the new data.
                            spell1.level = spell.level;
                            SceneMap.getInstance().tileCache.remove(spell1.effectId);
                            spell1.effectId = spell.effectId;
                            spell1.manaCost = spell.manaCost;
                            spell1.castTime = spell.castTime;
                            spell1.setCooldown(spell.cooldown);
                            SceneMap.getInstance().tileCache.put(spell1);
                            // The loop stops at the first matching slot, so any later slot holding
                            // a matching spell keeps its old values.
                            break;
                        }
                    }
                }
            }
            return;
        }
        catch (IOException ioexception)
        {
            return;
        }
        finally
        {
            DialogManager.getInstance().clearTimeout();
        }
    }

    // Lists level, talent point and money requirements; those not met are marked in red.
    public static String describeLevelRequirement(String title, int requiredLevel, int requiredPoints, int requiredMoney, boolean showPoints)
    {
        // Each requirement is compared against live state: level against the focused player's
        // power, points against GameState.resetPhase and money against GameState.silver, so those
        // values must be current before the call.
        String header = (new StringBuffer()).append("<br><c=2807969>").append(title).append("</c>").toString();
        String text = (new StringBuffer()).append(header).append("<br><c=2807969>").append(GameTextTranslator.getInstance().translate("LEVEL:")).append(requiredLevel).append("</c>").toString();
        // The comparison is strict, so a requirement equal to the current value counts as met and
        // gets no marker; for example, level 30 against power 30 passes.
        if (requiredLevel > ((PlayerData)SceneMap.getInstance().getFocus().getHost()).power)
        {
            text = (new StringBuffer()).append(text).append(" - <c=16711680>不足</c>").toString();
        }
        if (showPoints)
        {
            text = (new StringBuffer()).append(text).append("<br><c=2807969>").append(GameTextTranslator.getInstance().translate("天赋点数：")).append(requiredPoints).append("</c>").toString();
            if (requiredPoints > GameState.getInstance().resetPhase)
            {
                text = (new StringBuffer()).append(text).append(" - <c=16711680>不足</c>").toString();
            }
        }
        String result = (new StringBuffer()).append(text).append("<br><c=2807969>").append(GameTextTranslator.getInstance().translate("GAME MONEY:")).append(requiredMoney).append("</c>").toString();
        if (requiredMoney > GameState.getInstance().silver)
        {
            result = (new StringBuffer()).append(result).append(" - <c=16711680>不足</c>").toString();
        }
        return result;
    }

    /**
     * Reads silver and resetPhase, then an extra bag block for list type 1, then a count byte and
     * that many spells; spells are appended to the existing lists, which are not cleared first.
     */
    private void readSkillList(byte listType, DataInputStream dataInputStream)
        throws IOException
    {
        GameState.getInstance().silver = dataInputStream.readInt();
        GameState.getInstance().resetPhase = dataInputStream.readShort();
        if (listType == 1)
        {
            dataInputStream.readBoolean();
            GameState gameState = GameState.getInstance();
            gameState.bagPanel = StreamReader.readItemInfo(dataInputStream);
        }
        // The count is a signed byte, so 0, or any wire value above 127 (read as negative), yields
        // no iterations.
        byte count = dataInputStream.readByte();
        for (byte index = 0; index < count; index++)
        {
            // passive is set from the list type first because readSkillDetail below chooses its
            // layout from that flag.
            Spell spell;
            (spell = new Spell()).passive = listType == 1;
            ((Combatant)spell).level = dataInputStream.readInt();
            spell.setIconId(dataInputStream.readInt());
            spell.name = dataInputStream.readUTF();
            spell.description = dataInputStream.readUTF();
            if (listType == 1)
            {
                spell.defense = dataInputStream.readShort();
                spell.speed = dataInputStream.readShort();
                spell.experience = dataInputStream.readInt();
                spell.attack = dataInputStream.readInt();
                spell.hitRate = dataInputStream.readInt();
                spell.evasion = dataInputStream.readInt();
                spell.maxHp = dataInputStream.readInt();
                spell.hp = dataInputStream.readInt();
            }
            // An unlearned spell carries only the optional next-level block, while a learned one
            // first sends its effectId and the detail block.
            boolean learned = dataInputStream.readBoolean();
            if (!learned)
            {
                spell.nextLevel = readOptionalSkill(dataInputStream);
            } else
            {
                spell.effectId = dataInputStream.readInt();
                readSkillDetail(spell, dataInputStream);
                spell.nextLevel = readOptionalSkill(dataInputStream);
            }
            if (listType == 0)
            {
                MailManager.getInstance().inbox.addElement(spell);
            } else
            {
                MailManager.getInstance().outbox.addElement(spell);
            }
        }

    }

    /**
     * Fills level and tag. An active spell then reads the ten-field block laid out like the detail
     * packet's skillType 0 branch, keeping mana cost, cast time, cooldown and the auto-target
     * flag. A passive spell's three fields are consumed and dropped.
     */
    private static void readSkillDetail(Spell spell, DataInputStream dataInputStream)
        throws IOException
    {
        spell.level = dataInputStream.readByte();
        spell.tag = dataInputStream.readUTF();
        if (!spell.passive)
        {
            spell.manaCost = dataInputStream.readShort();
            // Cast time and cooldown arrive in whole units and are multiplied by 1000, so a byte
            // of 3 becomes 3000; the short is multiplied as an int before the cast to long, so
            // 32767 becomes 32767000 without overflow.
            spell.castTime = dataInputStream.readByte() * 1000;
            spell.setCooldown((long)(dataInputStream.readShort() * 1000));
            // Only the exact value 1 sets autoTarget; any other byte clears it.
            spell.autoTarget = dataInputStream.readByte() == 1;
            dataInputStream.readShort();
            dataInputStream.readByte();
            dataInputStream.readInt();
            dataInputStream.readShort();
            dataInputStream.readInt();
            dataInputStream.readShort();
        } else
        {
            dataInputStream.readByte();
            dataInputStream.readInt();
            dataInputStream.readByte();
        }
    }

    /**
     * Returns null when the leading id is zero or less, consuming only that int. Otherwise it
     * reads a short, an int and a byte into a new Spell, the same layout the detail packet uses
     * for its next-level requirements.
     */
    private static Spell readOptionalSkill(DataInputStream dataInputStream)
        throws IOException
    {
        int effectId;
        if ((effectId = dataInputStream.readInt()) > 0)
        {
            Spell spell;
            (spell = new Spell()).effectId = effectId;
            spell.requiredLevel = dataInputStream.readShort();
            spell.requiredStrength = dataInputStream.readInt();
            spell.requiredSpirit = dataInputStream.readByte();
            return spell;
        } else
        {
            return null;
        }
    }
}
