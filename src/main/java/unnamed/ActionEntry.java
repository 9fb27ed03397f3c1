/*
 * Represents one entry in a selectable menu list: renderIcon and getTitle draw it, and execute
 * carries out its action by sending a request packet, opening a screen or showing a dialog,
 * depending on type. Types 1, 3, 4 and 5 each take their own path, type 2 does nothing when
 * executed, and type 0 picks its action by comparing label with translated strings, falling back
 * to actionCode when none match. Where a cost has to be confirmed, execute opens a Dialog with
 * this entry as its callback, and onResult sends the request only if that dialog returned TRUE.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class ActionEntry implements ListItem, ResultCallback {
	/**
	 * Only read by execute for type 0, and only after every label comparison has failed; the
	 * values 31, 32, 37 and 100 have branches, and any other value does nothing.
	 */
	public byte actionCode;
	/**
	 * Written into the request packets of types 1, 3 and 5, into the actionCode 31 and 32
	 * requests, and by sendRequest.
	 */
	private long targetId;
	/**
	 * Selects the branch taken in renderIcon, getTitle and execute; the first constructor takes it
	 * from its argument, the second always sets 3.
	 */
	public byte type = 0;
	public String label;
	public int mapId = 0;
	public String mapName = "";
	/**
	 * A positive fee makes a type 1 entry ask for confirmation before sending; zero or less sends
	 * at once.
	 */
	public int fee = 0;
	/**
	 * Compared with the focused player's power for type 1 entries; a value of 0 or less also drops
	 * the level suffix from the title.
	 */
	public short level = 0;
	/**
	 * Set only by the second constructor and sent only for type 3.
	 */
	private int param = 0;
	/**
	 * Second byte of the type 4 request, after a constant 1.
	 */
	public byte subParam = 0;
	/**
	 * Sent as an int after targetId for type 5.
	 */
	public int amount;

	public ActionEntry(long id, byte type2) {
		this.targetId = id;
		this.type = type2;
	}

	/**
	 * Java picks this overload for an int argument and the other one for a byte argument, so the
	 * argument's static type decides whether the entry becomes type 3.
	 */
	public ActionEntry(long id, int param2) {
		this.type = 3;
		this.param = param2;
		this.targetId = id;
	}

	/**
	 * Returns the drawn icon's width and height as bytes so the caller can lay out the text after
	 * it; types 1 and 2 draw nothing and report {0, 0}. The 6x6 filled square sits one pixel right
	 * of and below the icon's top-left corner, and the icon itself is drawn 3 pixels below yPos.
	 */
	public final byte[] renderIcon(Graphics g, int xPos, int yPos, int width) {
		byte[] result;
		if (this.type != 1 && this.type != 2) {
			UiDraw.fillColorRect(g, 6506026, xPos + 1, yPos + 3 + 1, 6, 6);
			g.drawImage(GameResources.buffIcon, xPos, yPos + 3, 0);
			result = new byte[] {(byte) GameResources.buffIcon.getWidth(),
					(byte) GameResources.buffIcon.getHeight()};
		} else {
			result = new byte[] {0, 0};
		}
		return result;
	}

	/**
	 * For type 1 the level check against the player's power runs before the level <= 0 check, so
	 * an entry above the player's power gets no color markup at all. For example, with power 25:
	 * level 30 gives plain label(30级), level 20 gives the colored label(20级), and level 0 gives
	 * the colored label with no suffix. Type 2 uses its own color plus a shadow tag; every other
	 * type uses the type 1 color with no level.
	 */
	public final String getTitle() {
		String DisplayName;
		if (this.type == 1) {
			if (this.level > ((PlayerData) SceneMap.getInstance().getFocus().getHost())
					.power) {
				DisplayName =
						this.label + "(" + this.level + "级)";
			} else if (this.level <= 0) {
				DisplayName = "<c=0xFFC077>" + this.label
						+ "</c>";
			} else {
				DisplayName = "<c=0xFFC077>" + this.label + "(" + this.level
						+ "级)</c>";
			}
		} else if (this.type == 2) {
			DisplayName = "<c=0xFFFF00><s=0x000000>" + this.label
					+ "</s></c>";
		} else {
			DisplayName = "<c=0xFFC077>" + this.label + "</c>";
		}
		return DisplayName;
	}

	public final String getHint() {
		return "";
	}

	public final Object getData() {
		return this;
	}

	public final void execute() {
		// The level check comes first, so a player whose power is too low gets only the popup and
		// is never asked about the fee; with no fee the position request goes straight out,
		// otherwise onResult sends it after confirmation.
		if (this.type == 1) {
			if (this.level > ((PlayerData) SceneMap.getInstance().getFocus().getHost())
					.power) {
				DialogManager
						.getInstance()
						.push(new PopupDialog(
								"提示",
								"<c=0xFF0000>您的等级不够，不能够传送到<"
										+ this.mapName + "></c>"));
			} else if (this.fee > 0) {
				GameScreen.getInstance()
						.addChild(
								new Dialog("传送师传送", "地图传送",
										"传送需消耗" + this.fee
												+ "银币，是否继续传送？", this));
			} else {
				PacketSender.sendPositionPacket(1, this.targetId, 0,
						this.mapId);
			}
		} else if (this.type != 2) {
			if (this.type == 3) {
				// A player with marked set gets a popup and no packet is sent.
				if (((PlayerData) SceneMap.getInstance().getFocus().getHost()).marked) {
					DialogManager
							.getInstance()
							.push(new PopupDialog("提示",
									"您正在摆摊中，不能参加活动。"));
				} else {
					DialogManager.getInstance().startTimeout();
					OutgoingPacket packet = new OutgoingPacket(8484);
					try {
						packet.stream().writeLong(this.targetId);
						packet.stream().writeInt(this.param);
						packet.send();
					} catch (Exception ex) {
					} finally {
						// close is in finally so the packet is released even when a write or send
						// throws; the exception itself is dropped.
						packet.close();
					}
				}
			} else if (this.type == 4) {
				DialogManager.getInstance().startTimeout();
				OutgoingPacket packet = new OutgoingPacket(8516);
				try {
					packet.stream().writeByte(1);
					packet.stream().writeByte(this.subParam);
					packet.send();
				} catch (Exception exception) {
				}
				packet.close();
			} else if (this.type == 0) {
				// label is compared with each translated string in turn and the first match wins;
				// translate is called again for every comparison. A label that matches none of
				// them falls through to the actionCode tests below.
				if (GameTextTranslator.getInstance().translate("TRADE").equals(
						this.label)) {
					PacketSender.sendLongPacket(this.targetId);
				} else if (GameTextTranslator.getInstance()
						.translate("购入征讨令").equals(this.label)) {
					PacketSender.sendLongPacket(this.targetId);
				} else if (GameTextTranslator.getInstance().translate("治疗").equals(this.label)) {
					// This only asks for confirmation; onResult sends the request when the
					// dialog's tag matches and its result is TRUE.
					GameScreen
							.getInstance()
							.addChild(
									new Dialog(
											"治疗师治疗",
											"治疗",
											"治疗将根据您当时的状态花费一定数量的银币,您是否继续治疗？",
											this));
				} else if (GameTextTranslator.getInstance().translate("REPAIR").equals(
						this.label)) {
					// The mode is set on the shared menu instance before that instance is pushed,
					// so the screen opens in mode 1.
					ItemMenuScreen.getInstance().setMode((byte) 1);
					ItemMenuScreen menu = ItemMenuScreen.getInstance();
					ScreenManager.getInstance().pushScreen(menu);
				} else if (GameTextTranslator.getInstance().translate("装备强化").equals(
						this.label)) {
					// The equipment and gem labels in this chain differ only in the leading byte
					// they send; the long is always 0.
					PacketSender.sendByteLongOptionalPacket((byte)0, 0L);
				} else if (GameTextTranslator.getInstance().translate("装备铭刻").equals(
						this.label)) {
					PacketSender.sendByteLongOptionalPacket((byte)7, 0L);
				} else if (GameTextTranslator.getInstance().translate("装备打孔").equals(
						this.label)) {
					PacketSender.sendByteLongOptionalPacket((byte)3, 0L);
				} else if (GameTextTranslator.getInstance().translate("宝石镶嵌").equals(
						this.label)) {
					PacketSender.sendByteLongOptionalPacket((byte)4, 0L);
				} else if (GameTextTranslator.getInstance().translate("宝石合成").equals(
						this.label)) {
					PacketSender.sendByteLongOptionalPacket((byte)10, 0L);
				} else if (GameTextTranslator.getInstance().translate("符文合成").equals(
						this.label)) {
					PacketSender.sendByteLongOptionalPacket((byte)13, 0L);
				} else if (GameTextTranslator.getInstance().translate("装备灵魂成长").equals(
						this.label)) {
					PacketSender.sendByteLongOptionalPacket((byte)11, 0L);
				} else if (GameTextTranslator.getInstance().translate("装备祝福").equals(
						this.label)) {
					PacketSender.sendByteLongOptionalPacket((byte)12, 0L);
				} else if (GameTextTranslator.getInstance().translate("创建公会").equals(
						this.label)) {
					DialogManager.getInstance().startTimeout();
					OutgoingPacket packet = new OutgoingPacket(8259);
					GameState.getInstance().gameClient.send(packet.toBytes());
					packet.close();
				} else if (GameTextTranslator.getInstance().translate("公会仓库").equals(
						this.label)) {
					int index = -1;
					int count = 1;
					DialogManager.getInstance().startTimeout();
					OutgoingPacket packet = new OutgoingPacket(8280);
					try {
						// count 1 and index -1 are written as single bytes, so -1 goes out as
						// 0xFF.
						packet.stream().writeByte(count);
						packet.stream().writeByte(index);
						GameState.getInstance().gameClient.send(packet.toBytes());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					packet.close();
				} else if (GameTextTranslator.getInstance().translate("公会商店").equals(
						this.label)) {
					DialogManager.getInstance().startTimeout();
					OutgoingPacket packet = new OutgoingPacket(8292);
					try {
						GameState.getInstance().gameClient.send(packet.toBytes());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					packet.close();
				} else if (GameTextTranslator.getInstance().translate("神使强化").equals(
						this.label)) {
					PacketSender.sendBytePacket((byte)1);
				} else if (GameTextTranslator.getInstance().translate("结婚").equals(
						this.label)) {
					FriendsScreen.sendDivorceAction((byte)0, false);
				} else if (GameTextTranslator.getInstance().translate("神谕套装升级").equals(
						this.label)) {
					PacketSender.sendByteLongOptionalPacket((byte)9, 0L);
				} else if (GameTextTranslator.getInstance().translate("勇士套装换取").equals(
						this.label)) {
					// All three suit exchange labels send the same opcode with targetId through
					// sendRequest.
					sendRequest(8473);
				} else if (GameTextTranslator.getInstance().translate("英雄套装换取").equals(
						this.label)) {
					sendRequest(8473);
				} else if (GameTextTranslator.getInstance().translate("神谕套装换取").equals(
						this.label)) {
					sendRequest(8473);
				} else if (GameTextTranslator.getInstance().translate("神谕装换取").equals(
						this.label)) {
					PacketSender.sendByteLongOptionalPacket((byte)9, 0L);
				} else if (GameTextTranslator.getInstance().translate("结婚登记").equals(
						this.label)) {
					FriendsScreen.sendDivorceAction((byte)0, true);
				} else if (GameTextTranslator.getInstance().translate("离婚").equals(
						this.label)) {
					FriendsScreen.sendDivorceAction((byte)2, true);
				} else if (GameTextTranslator.getInstance().translate("查找公会").equals(
						this.label)) {
					ScreenManager.getInstance().pushScreen(new GuildSearchScreen());
				} else if (GameTextTranslator.getInstance().translate("领取奖励").equals(
						this.label)) {
					sendRequest(8481);
				} else if (GameTextTranslator.getInstance().translate("个人仓库").equals(
						this.label)) {
					DialogManager.getInstance().startTimeout();
					OutgoingPacket packet = new OutgoingPacket(8548);
					try {
						packet.stream().writeByte(1);
						packet.stream().writeByte(32);
					} catch (IOException ioException) {
					}
					// send is outside the try, so it runs whether or not the two writes succeeded.
					packet.send();
				} else if (GameTextTranslator.getInstance().translate("我想购买金币").equals(
						this.label)) {
					AuctionSearchScreen.sendSearchRequest(0, "", (byte)20,
							(byte)1);
				} else if (GameTextTranslator.getInstance().translate("我想寄售金币").equals(
						this.label)) {
					// The consignment search passes the focused object's id, narrowed to int,
					// where the buy search passes 0.
					AuctionSearchScreen.sendSearchRequest(
							(int) SceneMap.getInstance().getFocus().id, "",
							(byte)20, (byte)1);
				} else if (GameTextTranslator.getInstance().translate("进血耀竞技场").equals(
						this.label)) {
					DialogManager.getInstance().startTimeout();
					OutgoingPacket packet = new OutgoingPacket(8576);
					try {
						GameState.getInstance().gameClient.send(packet.toBytes());
					} catch (Exception exception) {
					}
					packet.close();
				} else if (GameTextTranslator.getInstance().translate("挑战无限副本").equals(
						this.label)) {
					UnlimitedCopyScreen.requestEnterUnlimited();
				} else if (GameTextTranslator.getInstance().translate("进入下一层").equals(
						this.label)) {
					// Both floor-map branches pass the character id in the map id position, with
					// action 8 or 9 and no target.
					PacketSender.sendPositionPacket(8, 0L, 0,
							GameState.getInstance().characterId);
				} else if (GameTextTranslator.getInstance().translate("离开地图").equals(
						this.label)) {
					PacketSender.sendPositionPacket(9, 0L, 0,
							GameState.getInstance().characterId);
				} else if (GameTextTranslator.getInstance().translate("参加公会战").equals(
						this.label)) {
					DialogManager.getInstance().startTimeout();
					OutgoingPacket packet = new OutgoingPacket(8585);
					try {
						GameState.getInstance().gameClient.send(packet.toBytes());
					} catch (Exception exception) {
					}
					packet.close();
				} else if (this.actionCode == 31) {
					// Reached only when no label matched; from here actionCode chooses the
					// request.
					long targetID = this.targetId;
					DialogManager.getInstance().startTimeout();
					OutgoingPacket packet = new OutgoingPacket(8577);
					try {
						packet.stream().writeLong(targetID);
						GameState.getInstance().gameClient.send(packet.toBytes());
					} catch (Exception ex) {
					}
					packet.close();
				} else if (this.actionCode == 32) {
					long targetID = this.targetId;
					DialogManager.getInstance().startTimeout();
					OutgoingPacket packet = new OutgoingPacket(8579);
					try {
						packet.stream().writeLong(targetID);
						GameState.getInstance().gameClient.send(packet.toBytes());
					} catch (Exception ex) {
					}
					packet.close();
				} else if (this.actionCode == 37) {
					DialogManager.getInstance().startTimeout();
					OutgoingPacket packet = new OutgoingPacket(8595);
					try {
						GameState.getInstance().gameClient.send(packet.toBytes());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					packet.close();
				} else if (this.actionCode == 100) {
					QuestEffects.requestData();
				}
			} else if (this.type == 5) {
				// Sends targetId followed by amount; a failed write or send is ignored and the
				// packet is still closed.
				long targetID = this.targetId;
				int amount2 = this.amount;
				DialogManager.getInstance().startTimeout();
				OutgoingPacket packet = new OutgoingPacket(8592);
				try {
					packet.stream().writeLong(targetID);
					packet.stream().writeInt(amount2);
					GameState.getInstance().gameClient.send(packet.toBytes());
				} catch (Exception ex) {
				}
				packet.close();
			}
		}
	}

	/**
	 * Writes targetId as the only field; any exception is dropped and the packet is closed either
	 * way.
	 */
	private void sendRequest(int opcode) {
		OutgoingPacket packet = new OutgoingPacket(opcode);
		try {
			packet.stream().writeLong(this.targetId);
			packet.send();
		} catch (Exception ex) {
		}
		packet.close();
	}

	/**
	 * Called when a Dialog opened by execute closes. The teleport tag comparison trims both
	 * strings while the heal comparison does not, so only the first tolerates surrounding spaces.
	 * Only result index 0 equal to TRUE sends anything.
	 */
	public final void onResult(Dialog option) {
		if (GameTextTranslator.getInstance().translate("传送师传送").trim().equals(
				option.tag.trim())
				&& option.getResult()[0] == UiConstants.TRUE) {
			PacketSender.sendPositionPacket(1, this.targetId, 0,
					this.mapId);
		} else if (GameTextTranslator.getInstance().translate("治疗师治疗").equals(
				option.tag)
				&& option.getResult()[0] == UiConstants.TRUE) {
			DialogManager.getInstance().startTimeout();
			OutgoingPacket packet = new OutgoingPacket(8454);
			try {
				GameState.getInstance().gameClient.send(packet.toBytes());
			} catch (Exception ex) {
			}
			packet.close();
		}
	}
}
