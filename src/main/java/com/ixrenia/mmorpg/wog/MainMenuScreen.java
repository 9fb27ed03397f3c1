/*
 * Runs the game's start screen: a logo splash, then a scrollable cover menu whose choices open
 * login, registration, password, repair and profile forms. Each form reports back through
 * onResult, which copies its fields into GameState buffers or into this screen's pending fields,
 * starts the dialog timeout and runs a background task. The tasks use sendRequest for HTTP
 * exchanges, and the static handle methods turn the replies into popups. The screen is a singleton
 * held in a static field that onHide clears, so the next getInstance call builds a fresh one and
 * loads its images again.
 */
package com.ixrenia.mmorpg.wog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

import unnamed.StreamReader;
import unnamed.ResourceManager;
import unnamed.ServerSelectForm;
import unnamed.RosterEntry;
import unnamed.AutoRouteState;
import unnamed.Panel2;
import unnamed.ScreenManager;
import unnamed.GameClient;
import unnamed.SaveManager;
import unnamed.PopupDialog2;
import unnamed.PlayerData;
import unnamed.ChangePasswordForm;

public final class MainMenuScreen extends Panel2
  implements unnamed.ResultCallback
{
  /**
   * Shared instance, created lazily by getInstance; onHide sets it back to null.
   */
  private static MainMenuScreen instance;
  private javax.microedition.lcdui.Image coverImage;
  private javax.microedition.lcdui.Image titleImage;
  private javax.microedition.lcdui.Image arrowImage;
  private javax.microedition.lcdui.Image logoImage;
  private long logoStartTime;
  private HttpConnection connection = null;
  /**
   * Index of the first menu item drawn; kept between 0 and menuItems.length minus visibleItemCount
   * by onKey.
   */
  private byte menuScrollOffset;

  /**
   * White (0xFFFFFF), used only behind the logo splash.
   */
  private int backgroundColor = 16777215;
  private byte visibleItemCount = 5;

  /**
   * Order matters: onKey runs an action by position, so index 0 is login, 2 quick login, 5 repair,
   * 9 exit, and so on.
   */
  private String[] menuItems = { "登录游戏", "注册帐号", "快速登录", "取回密码", "密码修改", "游戏修复", "完善资料", "帮助关于", "游戏官网", "退出游戏" };

  public static MainMenuScreen getInstance() {
    if (instance == null)
    {
      instance = new MainMenuScreen();
    }
    return instance;
  }

  private MainMenuScreen()
  {
    try
    {
      this.logoImage = javax.microedition.lcdui.Image.createImage("/images/logo/y6.png");

      this.coverImage = javax.microedition.lcdui.Image.createImage("/images/240_320/cover.png");

      this.titleImage = javax.microedition.lcdui.Image.createImage("/images/ui/title.png");

      this.arrowImage = javax.microedition.lcdui.Image.createImage("/images/ui/menu_arrow1.png");
    } catch (IOException Ex) {
    }
  }

  public final void onHide()
  {
    this.coverImage = null;
    this.titleImage = null;
    this.arrowImage = null;
    instance = null;
  }

  /**
   * New name, password and email from the change-password form, read back by the task through the
   * static getters below.
   */
  private String pendingName = "";
  private String pendingPassword = "";
  private String pendingEmail = "";
  private byte selectedIndex;
  /**
   * Set only when the return-to-cover dialog is confirmed.
   */
  public boolean returnedToCover = false;

  public final void drawContent(Graphics g)
  {
    if (this.logoImage != null)
    {
      unnamed.UiDraw.fillColorRect(g, this.backgroundColor, 0, 0, 240, 320);

      g.drawImage(this.logoImage, 120, 160, 3);

      // The first splash frame records the start time, and the frame that finds more than 1000 ms
      // elapsed drops the logo, so the splash lasts at least one second and the menu appears on
      // the frame after that.
      if (this.logoStartTime == 0L)
      {
        this.logoStartTime = System.currentTimeMillis();
      }
      else if (System.currentTimeMillis() - this.logoStartTime > 1000L)
      {
        this.logoImage = null;
        this.logoStartTime = 0L;
      }

      return;
    }

    // Cover background: the game version text always shows, but the menu waits until
    // GameResources.loaded is true.
    unnamed.UiDraw.fillColorRect(g, 16764006, 0, 0, 240, 320);

    if (this.coverImage != null)
    {
      g.drawImage(this.coverImage, 120, 160, 3);
    }

    if (this.titleImage != null)
    {
      g.drawImage(this.titleImage, 120, 6, 17);
    }

    unnamed.UiDraw.drawShadowText(g, 16777215, "天命降临版[" + GameState.getInstance().clientVersion + "]", 5, 320 - unnamed.UiConstants.lineHeight, 20);

    if (!GameResources.loaded)
    {
      unnamed.UiDraw.drawColorText(g, 16777215, unnamed.GameTextTranslator.getInstance().translate("资源加载中，请稍候"), 120, 320 - unnamed.UiConstants.lineHeight * 3, 17);

      return;
    }

    // Reserves room for the visible items plus two spare lines from the bottom; with a lineHeight
    // of 20 this gives 320 - (100 + 40) = 180.
    int menuTopY = 320 - (this.visibleItemCount * unnamed.UiConstants.lineHeight + (unnamed.UiConstants.lineHeight << 1));

    // Right-aligns the menu on the width of the first item, 30 px from the right edge; all items
    // are assumed to be no wider than that.
    int menuLeftX = 240 - g.getFont().stringWidth(this.menuItems[0]) - 30;
    int menuWidth = g.getFont().stringWidth(this.menuItems[0]);

    int i;
    if (this.visibleItemCount < this.menuItems.length)
    {
      if (this.menuScrollOffset > 0)
      {
        // Up arrow, shown only when items are scrolled off above; the items then move 15 px down
        // to make room for it.
        g.drawImage(this.arrowImage, menuLeftX + (menuWidth - this.arrowImage.getWidth()) / 2, menuTopY + 2, 0);
      }

      menuTopY += 15;

    }

    // Stops at the end of the array as well, so a scrolled window never reads past the last item.
    for (i = 0; (i < this.visibleItemCount) && (i + this.menuScrollOffset < this.menuItems.length); i++)
    {
      // The four copies offset by one pixel left, right, down and up sit under the final draw and
      // give each label an outline.
      unnamed.UiDraw.drawColorText(g, 7212546, this.menuItems[(i + this.menuScrollOffset)], menuLeftX + 1, menuTopY + i * unnamed.UiConstants.lineHeight, 20);
      g.drawString(this.menuItems[(i + this.menuScrollOffset)], menuLeftX - 1, menuTopY + i * unnamed.UiConstants.lineHeight, 20);

      g.drawString(this.menuItems[(i + this.menuScrollOffset)], menuLeftX, menuTopY + i * unnamed.UiConstants.lineHeight + 1, 20);

      g.drawString(this.menuItems[(i + this.menuScrollOffset)], menuLeftX, menuTopY + i * unnamed.UiConstants.lineHeight - 1, 20);

      int textColor = 11837783;

      // The highlight compares array indexes, not row positions, so it follows the item while the
      // list scrolls.
      if (this.selectedIndex == i + this.menuScrollOffset)
      {
        unnamed.UiDraw.fillColorRect(g, 8126464, 2, menuTopY + i * unnamed.UiConstants.lineHeight - 2, 236, unnamed.UiConstants.lineHeight);

        textColor = 16435202;
      }

      unnamed.UiDraw.drawColorText(g, textColor, this.menuItems[(i + this.menuScrollOffset)], menuLeftX, menuTopY + i * unnamed.UiConstants.lineHeight, 20);
    }

    if ((this.visibleItemCount < this.menuItems.length) && (this.menuScrollOffset + this.visibleItemCount < this.menuItems.length))
    {
      menuTopY += 5 + this.visibleItemCount * unnamed.UiConstants.lineHeight;

      // Down arrow, drawn only when items remain below the window; it reuses the up arrow rotated
      // 180 degrees through transform 3 (Sprite.TRANS_ROT180).
      g.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 3, menuLeftX + (menuWidth - this.arrowImage.getWidth()) / 2, menuTopY, 0);
    }
  }

  public final void onKey(int keyCode)
  {
    if (keyCode == -1)
    {
      // Moving up stops at 0; when the selection passes above the window, the window starts at the
      // selection.
      if (this.selectedIndex > 0)
      {
        this.selectedIndex = ((byte)(this.selectedIndex - 1));
      }
      if (this.selectedIndex < this.menuScrollOffset)
      {
        this.menuScrollOffset = this.selectedIndex;
      }

    }
    else if (keyCode == -2)
    {
      if (this.selectedIndex < this.menuItems.length - 1)
      {
        this.selectedIndex = ((byte)(this.selectedIndex + 1));
      }
      // Keeps the selection on the last visible row. For example, with 5 visible items, offset 0
      // and selection 4, pressing down gives selection 5, and 0 + 5 <= 5, so the offset becomes 5
      // - 5 + 1 = 1.
      if (this.menuScrollOffset + this.visibleItemCount <= this.selectedIndex)
      {
        this.menuScrollOffset = ((byte)(this.selectedIndex - this.visibleItemCount + 1));
      }

    }
    else if ((keyCode == -6) || (keyCode == -5))
    {
      // Item 0 reloads the saved player and installer data before the login screen opens;
      // autoPathing false means a manual login.
      if (this.selectedIndex == 0) {
        SaveManager saveManager = new SaveManager();
        saveManager.loadPlayer();
        saveManager.loadInstaller();

        GameState.getInstance().autoPathing = false;

        addChild(new unnamed.LoginScreen(this));

      }
      else if (this.selectedIndex == 1) {
        addChild(new unnamed.RegisterForm2(this));
      }
      else if (this.selectedIndex == 2) {
        // Quick login needs a stored user, account, password, session and character. If any is
        // missing, it falls back to the login screen with a notice above it. Otherwise autoPathing
        // true lets the later server-select step go on without input.
        SaveManager saveManager = new SaveManager();
        saveManager.loadPlayer();
        saveManager.loadInstaller();

        if ((GameState.getInstance().userId <= 0) || (GameState.getInstance().account == null) || (GameState.getInstance().password == null) || (GameState.getInstance().sessionId <= 0) || (GameState.getInstance().characterId <= 0))
        {
          addChild(new unnamed.LoginScreen(this));
          addChild(new unnamed.PopupDialog("提示", "对不起，您的资料记录不足，请先使用“登录游戏”。"));

        }
        else
        {
          GameState.getInstance().autoPathing = true;

          addChild(new unnamed.LoginScreen(this));
        }
      }
      else if (this.selectedIndex == 3) {
        addChild(new unnamed.RecoverPasswordForm(this));
      }
      else if (this.selectedIndex == 4) {
        addChild(new ChangePasswordForm(this));
      }
      else if (this.selectedIndex == 5) {
        // The dialog's tag is its first argument; onResult matches that tag to start the repair.
        unnamed.Dialog d = new unnamed.Dialog("游戏修复", "游戏修复", "进行游戏修复会将您手机上记录的用户信息以及游戏缓存数据彻底清除,使游戏还原到原始安装状态，我们建议您在确认游戏存在严重问题时使用此功能，您要继续修复吗？", this);

        d.setButtonLabels("继续修复", "放弃修复");
        addChild(d);
      } else if (this.selectedIndex == 6) {
        addChild(new unnamed.RegisterForm(this));
      } else if (this.selectedIndex == 7) {
        AboutScreen aboutScreen = new AboutScreen();
        ScreenManager.getInstance().pushScreen(aboutScreen);
      } else if (this.selectedIndex == 8) {
        try {
          GameCanvas.getInstance().midlet.platformRequest("http://portal.example:8991/game/game_gameInfo.shtml?gameId=159");
        }
        catch (Exception e) {
        }
      } else if (this.selectedIndex == 9)
      {
        GameCanvas.getInstance().midlet.notifyDestroyed();
      }
    }
  }

  public final void onPointer(int x, int y)
  {
  }

  public final void onSelect(int index)
  {
  }

  /**
   * Tag checks come before the type checks, so dialogs such as repair and return-to-cover are
   * handled by tag whatever their class.
   */
  public final void onResult(unnamed.Dialog source) {
    int i;
    if (source.tag.equals("返回封面"))
    {
      unnamed.ActionBar.getInstance().reset();
      unnamed.Notifier.getInstance().clearChannels();
      GameState.getInstance().resetAll();
      // Confirming keeps the menu out and connects again. Declining clears the screen stack,
      // pushes the menu and then closes the current screen.
      if (source.getResult()[0] == unnamed.UiConstants.TRUE)
      {
        this.returnedToCover = true;
        connectToServer();
        getInstance().destroy();

        return;
      }
      ScreenManager.getInstance().clearAll();
      ScreenManager.getInstance().pushScreen(getInstance());
      ScreenManager.getInstance().closeCurrent();
    }
    else if (source.tag.equals("退出游戏"))
    {
      GameCanvas.getInstance().midlet.notifyDestroyed();
    }
    else if (source.tag.equals("游戏修复"))
    {
      if (source.getResult()[0] == unnamed.UiConstants.TRUE)
      {
        new Thread(new RepairRestartTask(this)).start();
      }

      source.close();
    }
    else if ((source instanceof unnamed.LoginScreen)) {
      source.close();

      // Login fields 0 and 1 become the account and password and are saved before the login task
      // starts on its own thread.
      GameState.getInstance().chatBuffers[0] = ((String)source.getResult()[0]);
      GameState.getInstance().chatBuffers[1] = ((String)source.getResult()[1]);

      GameState.getInstance().account = GameState.getInstance().chatBuffers[0];
      GameState.getInstance().password = GameState.getInstance().chatBuffers[1];

      new SaveManager().savePlayer();

      MainMenuScreen screen = this;
      DialogManager.getInstance().startTimeout();

      Thread clientThread = new Thread(new LoginTask(screen));
      clientThread.start();
    }
    else if ((source instanceof unnamed.ServerSelectForm)) {
      // Result slot 0 holds the server and slot 1 the area. A missing one cancels the automatic
      // path, so the player must choose by hand.
      RosterEntry area = (RosterEntry)source.getResult()[1];
      RosterEntry server = (RosterEntry)source.getResult()[0];

      if ((area == null) || (server == null))
      {
        GameState.getInstance().autoPathing = false;
        addChild(new unnamed.PopupDialog("登录提示", "快速登录未能找到分区及服务器，请手动选择！"));
      }
      else if (server.state == 2) {
        if (server.status == 3) {
          GameState.getInstance().autoPathing = false;
          addChild(new unnamed.PopupDialog("提示", "服务器维护中，相关信息请关注官方论坛！"));

          return;
        }if (server.status == 2) {
          GameState.getInstance().autoPathing = false;
          addChild(new unnamed.PopupDialog("提示", "服务器已满，请稍候尝试进入！"));

          return;
        }GameState.getInstance().serverId = area.ownerId;
        GameState.getInstance().sessionId = server.targetId;
        GameState.getInstance().userName = server.hint;
        GameState.getInstance().roleId = server.rank;

        source.close();
        connectToServer(); } else {
        return;
      }
    } else if ((source instanceof unnamed.CharacterSelect)) {
      ScreenManager.getInstance().clearAll();

      PlayerData selectedPlayer = (PlayerData)source.getResult()[0];

      // The chosen player's tile id is sent in the position packet, and its gold value is stored
      // as GameState.serverTime.
      i = (int)selectedPlayer.tile.id;
      int serverTime = selectedPlayer.gold;
      GameState.getInstance().serverTime = serverTime;

      PacketSender.sendPositionPacket(0, 0L, 0, i);
    } else if ((source instanceof unnamed.CreateCharacterScreen)) {
      DialogManager.getInstance().startTimeout();

      String nameText = (String)source.getResult()[0];
      String genderText = (String)source.getResult()[1];
      String classText = (String)source.getResult()[2];
      String campText = (String)source.getResult()[3];
      String zodiacText = (String)source.getResult()[4];

      // Packet 4102 carries the user id, a zero, the name, and then the gender, camp, class and
      // zodiac indexes in that order, which differs from the order of the form's result slots. The
      // finally block closes the packet on both success and failure.
      unnamed.OutgoingPacket pkt = new unnamed.OutgoingPacket(4102);
      try {
        DataOutputStream out = pkt.stream();
        out.writeInt(GameState.getInstance().userId);
        out.writeInt(0);
        out.writeUTF(nameText);
        out.writeByte(GameState.getInstance().genderIndex(genderText));
        out.writeByte(GameState.getInstance().campIndex(campText));
        out.writeByte(GameState.getInstance().classIndex(classText));
        out.writeByte(GameState.getInstance().zodiacIndex(zodiacText));

        GameState.getInstance().gameClient.send(pkt.toBytes());
      }
      catch (IOException ex)
      {
      } finally {
        pkt.close();
      }
    } else if ((source instanceof unnamed.RegisterForm2)) {
      // Result slots 0, 1 and 3 go to buffers 0, 1 and 2. Slot 2 is not copied, and buffers 3 to 5
      // are emptied before the register task runs.
      GameState.getInstance().chatBuffers[0] = ((String)source.getResult()[0]);
      GameState.getInstance().chatBuffers[1] = ((String)source.getResult()[1]);
      source.getResult();

      GameState.getInstance().chatBuffers[2] = ((String)source.getResult()[3]);
      GameState.getInstance().chatBuffers[3] = "";
      GameState.getInstance().chatBuffers[4] = "";
      GameState.getInstance().chatBuffers[5] = "";
      source.close();

      MainMenuScreen screen = this;
      DialogManager.getInstance().startTimeout();

      Thread clientThread = new Thread(new RegisterTask(screen));
      clientThread.start();
    } else if ((source instanceof ChangePasswordForm)) {
      // These values stay on this screen rather than in GameState; ChangePasswordTask reads them
      // through the getters.
      this.pendingName = ((String)source.getResult()[0]);
      this.pendingPassword = ((String)source.getResult()[1]);
      this.pendingEmail = ((String)source.getResult()[2]);

      source.close();

      MainMenuScreen screen = this;
      DialogManager.getInstance().startTimeout();

      Thread clientThread = new Thread(new ChangePasswordTask(screen));
      clientThread.start();
    }
    else if ((source instanceof unnamed.RecoverPasswordForm)) {
      // Only buffers 0 and 5 are refreshed for the recovery task; the others keep earlier values.
      GameState.getInstance().chatBuffers[0] = ((String)source.getResult()[0]);
      GameState.getInstance().chatBuffers[5] = ((String)source.getResult()[5]);

      source.close();

      MainMenuScreen screen = this;
      DialogManager.getInstance().startTimeout();

      Thread clientThread = new Thread(new FetchPasswordTask(screen));
      clientThread.start();
    } else if ((source instanceof unnamed.RegisterForm)) {
      // Profile results 0 to 4 go to buffers 0, 1, 3, 4 and 5, and buffer 2 is left as it was.
      GameState.getInstance().chatBuffers[0] = ((String)source.getResult()[0]);
      GameState.getInstance().chatBuffers[1] = ((String)source.getResult()[1]);
      GameState.getInstance().chatBuffers[3] = ((String)source.getResult()[2]);
      GameState.getInstance().chatBuffers[4] = ((String)source.getResult()[3]);
      GameState.getInstance().chatBuffers[5] = ((String)source.getResult()[4]);

      source.close();

      MainMenuScreen screen = this;
      DialogManager.getInstance().startTimeout();

      Thread clientThread = new Thread(new ProfileCompleteTask(screen));
      clientThread.start();
    }
  }

  private void connectToServer()
  {
    // At most one game client: a second call while connected starts no new ConnectTask.
    if (GameState.getInstance().gameClient != null)
    {
      return;
    }
    DialogManager.getInstance().startTimeout();

    new Thread(new ConnectTask(this)).start();
  }

  /**
   * Tears down a session: it stops resource loading, disconnects and drops the client, clears the
   * dialog timeout, closes the current screen and resets auto-routing.
   */
  public static void resetGame()
  {
    ResourceManager.getInstance().stop();
    if (GameState.getInstance().gameClient != null)
    {
      GameState.getInstance().gameClient.disconnect();
    }
    GameState.getInstance().gameClient = null;
    DialogManager.getInstance().clearTimeout();

    ScreenManager.getInstance().closeCurrent();
    AutoRouteState.getInstance().reset();
  }

  /**
   * Posts the payload to GameState.serverUrl and returns the whole reply body for status 200, or
   * null for any other status. Every failure is rethrown unchecked through sneakyThrow.
   */
  public final byte[] sendRequest(byte[] payload)
  {
    try
    {
      this.connection = null;
      InputStream responseStream = null;
      OutputStream postStream = null;
      if (GameState.getInstance().connectionType == 1) {
        // go through the WAP gateway proxy and pass the real host in a header
        String url = GameState.getInstance().serverUrl;
        int start = "http://".length();
        url = url.substring(start);
        String hostName = url.substring(0, url.indexOf("/"));
        String path = url.substring(url.indexOf("/") + 1);
        this.connection = (HttpConnection)Connector.open("http://10.0.0.172:80/" + path);

        this.connection.setRequestProperty("X-Online-Host", hostName);
        this.connection.setRequestProperty("Accept", "*/*");
      }
      else
      {
        this.connection = (HttpConnection)Connector.open(GameState.getInstance().serverUrl);
      }
      this.connection.setRequestMethod("POST");
      this.connection.setRequestProperty("Content-Type", "application/octet-stream");

      this.connection.setRequestProperty("GAME", "WOG");
      // Every request carries the fixed GAME header and UiConstants.unknownText as the IMEI value.
      this.connection.setRequestProperty("IMEI", unnamed.UiConstants.unknownText);

      postStream = this.connection.openOutputStream();
      postStream.write(payload);

      int statusCode = this.connection.getResponseCode();

      if (statusCode == 200)
      {
        responseStream = this.connection.openDataInputStream();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int b = 0;
        // Reads one byte at a time until end of stream, so a reply without a content length is
        // still read whole.
        while ((b = responseStream.read()) != -1)
        {
          baos.write(b);
        }
        byte[] result = baos.toByteArray();

        GameClient.closeOutput(postStream);
        GameClient.closeInput(responseStream);
        this.connection.close();
        this.connection = null;

        return result;
      }

      GameClient.closeOutput(postStream);
      GameClient.closeInput(responseStream);
      this.connection.close();
      this.connection = null;
      return null;
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Packet 4101 carries the user id and a zero; the packet is closed even when writing fails.
   */
  static void sendRefreshRequest(MainMenuScreen mainMenuScreen)
  {
    unnamed.OutgoingPacket pkt = new unnamed.OutgoingPacket(4101);
    try {
      pkt.stream().writeInt(GameState.getInstance().userId);
      pkt.stream().writeInt(0);

      pkt.send();
    } catch (IOException ex) {
    }
    pkt.close();
  }

  /**
   * Every reply handler below reads the same header: a size int that is then ignored, a result
   * byte and a tip string. Result 1 and 2 show the server's tip, 0 shows a fixed error text, and
   * any other value shows nothing.
   */
  static void handleProfileResponse(MainMenuScreen mainMenuScreen, byte[] bytes)
    throws IOException
  {
    byte[] data = bytes;
    MainMenuScreen n2 = mainMenuScreen;

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

    int curPktSize = in.readInt();

    int result = in.readByte();
    String tip = in.readUTF();

    if (result == 1) {
      n2.addChild(new unnamed.PopupDialog("完善资料成功", tip));
    }
    else if (result == 2) {
      n2.addChild(new unnamed.PopupDialog("完善资料失败", tip));
    }
    else if (result == 0)
      n2.addChild(new unnamed.PopupDialog("", "完善资料失败，发生未知错误"));
  }

  static void handleRegisterResponse(MainMenuScreen mainMenuScreen, int regType, byte[] bytes)
    throws IOException
  {
    byte[] data = bytes;
    MainMenuScreen n2 = mainMenuScreen;

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

    int curPktSize = in.readInt();

    int result = in.readByte();
    String tip = in.readUTF();

    // On success the reply goes on with a message id, the user id, the server roster and a popup
    // flag, and must be read in that order.
    if (result == 1) {
      long msgid = in.readLong();

      // The installer data is saved only when the message id changes, so an unchanged id writes
      // nothing.
      if (msgid != GameState.getInstance().lastMessageId)
      {
        GameState.getInstance().lastMessageId = msgid;

        new SaveManager().saveInstaller();
      }

      GameState.getInstance().userId = in.readInt();

      Vector rosterList = StreamReader.readRosterList(in);

      ServerSelectForm ssf = new ServerSelectForm(rosterList);

      n2.addChild(ssf);

      // Flag 1 pushes a PopupDialog2 built with true and flag 2 one built with false; any other
      // value adds no popup.
      int n = in.readByte();

      if (n == 1)
      {
        String fpTitle = in.readUTF();
        String fpTip = in.readUTF();

        PopupDialog2 fatPop = new PopupDialog2(fpTitle, fpTip, true);
        ScreenManager.getInstance().pushScreen(fatPop);
      }
      else if (n == 2)
      {
        String thTitle = in.readUTF();
        String thTip = in.readUTF();

        PopupDialog2 thinPop = new PopupDialog2(thTitle, thTip, false);
        ScreenManager.getInstance().pushScreen(thinPop);
      }

    }
    else if (result == 2) {
      n2.addChild(new unnamed.PopupDialog("注册失败", tip));
    }
    else if (result == 0) {
      // A register and a login each get their own text, and any other type shows nothing.
      if (regType == 4097)
      {
        n2.addChild(new unnamed.PopupDialog("", "注册失败，发生未知错误"));
      }
      else if (regType == 4098) {
        n2.addChild(new unnamed.PopupDialog("", "登录失败，发生未知错误"));
      }
    }
  }

  static String getPendingName(MainMenuScreen mainMenuScreen)
  {
    return mainMenuScreen.pendingName;
  }

  static String getPendingPassword(MainMenuScreen mainMenuScreen)
  {
    return mainMenuScreen.pendingPassword;
  }

  static String getPendingEmail(MainMenuScreen mainMenuScreen)
  {
    return mainMenuScreen.pendingEmail;
  }

  static void handlePasswordChangeResponse(MainMenuScreen mainMenuScreen, byte[] bytes)
    throws IOException
  {
    byte[] data = bytes;
    MainMenuScreen n2 = mainMenuScreen;

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

    int curPktSize = in.readInt();

    int result = in.readByte();
    String tip = in.readUTF();

    // On success, buffer 0 gets the pending name and buffer 1 the pending email.
    if (result == 1) {
      GameState.getInstance().chatBuffers[0] = n2.pendingName;
      GameState.getInstance().chatBuffers[1] = n2.pendingEmail;

      n2.addChild(new unnamed.PopupDialog("", "修改密码成功"));
    }
    else if (result == 2) {
      n2.addChild(new unnamed.PopupDialog("修改密码失败", tip));
    }
    else if (result == 0)
      n2.addChild(new unnamed.PopupDialog("", "修改密码失败，发生未知错误"));
  }

  static void handlePasswordRecoveryResponse(MainMenuScreen mainMenuScreen, byte[] bytes)
    throws IOException
  {
    byte[] data = bytes;
    MainMenuScreen n2 = mainMenuScreen;

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

    int curPktSize = in.readInt();

    int result = in.readByte();
    String tip = in.readUTF();

    if (result == 1) {
      n2.addChild(new unnamed.PopupDialog("获取密码成功", tip));
    }
    else if (result == 2) {
      n2.addChild(new unnamed.PopupDialog("获取密码失败", tip));
    }
    else if (result == 0)
      n2.addChild(new unnamed.PopupDialog("", "获取密码失败，发生未知错误"));
  }

  // rethrows any throwable, checked or not, without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to T is erased, so the original throwable passes through unchanged; the
    // RuntimeException return type only lets callers write throw in front of the call.
    throw (T) thrown;
  }
}
