/*
 * Decodes two crafting packets that fill shared CraftScreen and GameState fields. The first loads
 * a page of recipes into a recipe group, optionally after a full catalogue of groups and formula
 * values, then shows CraftScreen. The second reads an item effect result, merges updated formula
 * values into CraftScreen's parallel id and value arrays, and opens an ItemIdentifyPanel. Both
 * packets read the same four GameState values in the same order, and the formula group array must
 * already exist from an earlier catalogue before any recipe page can be placed.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import java.io.DataInputStream;

public final class TaskPacket extends PacketHandler {
    public final void handle(final DataInputStream dis) {
        if (this.packetId == 2110209) {
            final DataInputStream dis2 = dis;
            try {
                if (!DialogManager.readMessage(dis2, null)) {
                    return;
                }
                // A type of -1 means the full catalogue follows, and type 0 is then used to pick
                // the group; any other value picks an existing group loaded by an earlier
                // catalogue.
                int formulaType = dis2.readByte();
                if (formulaType == -1) {
                    formulaType = 0;
                    dis2.readByte();
                    final byte formulaCount = dis2.readByte();
                    // The catalogue replaces all groups, and each group is given its type byte and
                    // name in stream order.
                    CraftScreen.getInstance().formulas = new FrameGroup[formulaCount];
                    for (byte m = 0; m < formulaCount; ++m) {
                        CraftScreen.getInstance().formulas[m] = new FrameGroup();
                        CraftScreen.getInstance().formulas[m].type = dis2.readByte();
                        CraftScreen.getInstance().formulas[m].name = dis2.readUTF();
                    }
                    final byte elementCount = dis2.readByte();
                    // formulaIds and formulaValues are parallel arrays: index i of one pairs with
                    // index i of the other.
                    CraftScreen.getInstance().formulaIds = new int[elementCount];
                    CraftScreen.getInstance().formulaValues = new short[elementCount];
                    for (byte j = 0; j < elementCount; ++j) {
                        CraftScreen.getInstance().formulaIds[j] = dis2.readInt();
                        CraftScreen.getInstance().formulaValues[j] = dis2.readShort();
                    }
                }
                // These four GameState fields are read in this exact order by both packets.
                GameState.getInstance().gridSize = dis2.readByte();
                GameState.getInstance().screenWidth = dis2.readInt();
                GameState.getInstance().screenHeight = dis2.readInt();
                GameState.getInstance().silver = dis2.readInt();
                CraftScreen.getInstance().slotIndex = dis2.readByte();
                CraftScreen.getInstance().listIndex = dis2.readByte();
                // When several groups share the type, the last match wins, because the loop keeps
                // overwriting lastRecipe.
                FrameGroup lastRecipe = null;
                for (int k = 0; k < CraftScreen.getInstance().formulas.length; ++k) {
                    if (CraftScreen.getInstance().formulas[k].type == formulaType) {
                        lastRecipe = CraftScreen.getInstance().formulas[k];
                    }
                }
                // A slotIndex of 1 starts the group afresh; a higher value removes the last frame,
                // such as the stage placeholder appended at the end of the previous page.
                if (CraftScreen.getInstance().slotIndex == 1) {
                    lastRecipe.frames.removeAllElements();
                } else if (CraftScreen.getInstance().slotIndex > 1) {
                    lastRecipe.frames.removeElementAt(lastRecipe.frames.size() - 1);
                    CraftScreen.getInstance().onShow();
                }
                final byte recipeCount = dis2.readByte();
                // With no recipes, the screen is shown, a trailing string is read and discarded,
                // and no placeholder is added.
                if (recipeCount == 0) {
                    CraftScreen.getInstance().onShow();
                    final CraftScreen enhanceList = CraftScreen.getInstance();
                    ScreenManager.getInstance().pushScreen(enhanceList);
                    dis2.readUTF();
                    return;
                }
                for (byte k = 0; k < recipeCount; ++k) {
                    final RecipeItem recipeItem = new RecipeItem();
                    recipeItem.itemId = dis2.readInt();
                    recipeItem.itemName = dis2.readUTF();
                    recipeItem.itemDesc = dis2.readUTF();
                    dis2.readBoolean();
                    final int itemTemplateId = dis2.readInt();
                    // A template id of 0 means the record has no icon and no icon fields;
                    // otherwise a byte, an int, name, quality, level and marked flag follow.
                    if (itemTemplateId != 0) {
                        // Java evaluates arguments left to right, so the byte is read before the
                        // int, matching the stream order.
                        recipeItem.icon = new Item2(dis2.readByte(), itemTemplateId, dis2.readInt());
                        recipeItem.icon.name = dis2.readUTF();
                        recipeItem.icon.quality = dis2.readByte();
                        recipeItem.icon.level = dis2.readShort();
                        recipeItem.icon.marked = dis2.readBoolean();
                    }
                    recipeItem.itemType = new SkillNode();
                    recipeItem.itemType.tier = dis2.readByte();
                    recipeItem.itemType.skillName = dis2.readUTF();
                    recipeItem.itemType.level = dis2.readByte();
                    recipeItem.techCost = dis2.readInt();
                    recipeItem.silverCost = dis2.readInt();
                    final byte materialCount = dis2.readByte();
                    // Materials are typed 2 and paired by index with materialCounts, and each
                    // entry reads two ints, a name, a quality byte and then its count.
                    recipeItem.materials = new Item2[materialCount];
                    recipeItem.materialCounts = new byte[materialCount];
                    for (byte l = 0; l < materialCount; ++l) {
                        recipeItem.materials[l] = new Item2((byte) 2, dis2.readInt(), dis2.readInt());
                        recipeItem.materials[l].name = dis2.readUTF();
                        recipeItem.materials[l].quality = dis2.readByte();
                        recipeItem.materialCounts[l] = dis2.readByte();
                    }
                    lastRecipe.frames.addElement(recipeItem);
                }
                // While slotIndex is below listIndex, an empty item marking the next stage is
                // appended; slotIndex 1 with listIndex 3 gives stage 2.
                if (CraftScreen.getInstance().slotIndex < CraftScreen.getInstance().listIndex) {
                    final RecipeItem recipeItem = new RecipeItem();
                    recipeItem.stage = (byte) (CraftScreen.getInstance().slotIndex + 1);
                    lastRecipe.frames.addElement(recipeItem);
                }
                CraftScreen.getInstance().onShow();
                final CraftScreen enhanceList = CraftScreen.getInstance();
                ScreenManager.getInstance().pushScreen(enhanceList);
            } catch (Exception e) {
            } finally {
                DialogManager.getInstance().clearTimeout();
            }
        } else if (this.packetId == 2110465) {
            final DataInputStream dis3 = dis;
            try {
                // When readMessage returns false, the whole packet body is skipped.
                if (DialogManager.readMessage(dis3, null)) {
                    dis3.readByte();
                    dis3.readInt();
                    // The durability short is passed to ItemIdentifyPanel together with the effect
                    // entry read next.
                    final short durability = dis3.readShort();
                    final EffectEntry data = new StreamReader().readEffectEntry(dis3);
                    data.item.marked = dis3.readBoolean();
                    GameState.getInstance().gridSize = dis3.readByte();
                    GameState.getInstance().screenWidth = dis3.readInt();
                    GameState.getInstance().screenHeight = dis3.readInt();
                    GameState.getInstance().silver = dis3.readInt();
                    // Each update pair overwrites the value of a matching formula id or appends a
                    // new pair; ids [5, 7] updated with id 9 become [5, 7, 9].
                    final byte count = dis3.readByte();
                    for (byte k = 0; k < count; ++k) {
                        final CraftScreen craftScreen = CraftScreen.getInstance();
                        final int formula = dis3.readInt();
                        final short value1 = dis3.readShort();
                        final CraftScreen craftScreen2 = craftScreen;
                        final int newFormula = formula;
                        final short newValue = value1;
                        boolean isReplace = false;
                        // Only the first matching id is updated, because the search breaks on the
                        // first hit.
                        for (byte r = 0; r < craftScreen2.formulaIds.length; ++r) {
                            if (craftScreen2.formulaIds[r] == newFormula) {
                                craftScreen2.formulaValues[r] = newValue;
                                isReplace = true;
                                break;
                            }
                        }
                        if (!isReplace) {
                            // Both arrays are grown together by one so they keep the same length
                            // and stay index-aligned.
                            final int[] tempIds = new int[craftScreen2.formulaIds.length + 1];
                            final short[] tempValues = new short[tempIds.length];
                            for (byte r = 0; r < craftScreen2.formulaIds.length; ++r) {
                                tempIds[r] = craftScreen2.formulaIds[r];
                                tempValues[r] = craftScreen2.formulaValues[r];
                            }
                            tempIds[tempIds.length - 1] = newFormula;
                            tempValues[tempIds.length - 1] = newValue;
                            craftScreen2.formulaIds = tempIds;
                            craftScreen2.formulaValues = tempValues;
                        }
                    }
                    final ItemIdentifyPanel effectList = new ItemIdentifyPanel(durability, data);
                    ScreenManager.getInstance().pushScreen(effectList);
                }
            } catch (Exception e) {
            } finally {
                // Clears the dialog timeout on every path, including a failed readMessage and a
                // read error.
                DialogManager.getInstance().clearTimeout();
            }
        }
    }
}
