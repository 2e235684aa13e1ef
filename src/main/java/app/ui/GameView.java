/*
 * Drives a peer-list scene. onTick runs a small state machine: 0 opens the multicast socket and
 * starts the client threads, 1 acts on button flags, and 2 and 3 wait for the fade overlay before
 * leaving. onTouch turns presses into button resets, list scrolling and peer selection, and draw
 * paints the widgets that onCreate builds. The scroll list holds PeerInfo entries in an
 * integer-keyed map. applyPlayerEvent adds, updates or removes those entries by packet type and
 * also records each peer in the bean's sessionCache, which the history button shows in place of
 * the live list. onCreate must run before draw, onTouch or onTick, since it creates every widget
 * they use.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import app.config.Config;
import app.game.ui.GamePaint;
import app.game.ui.Scene;
import app.net.ClientLooper;
import app.net.MulticastClient;
import app.net.Packet;
import app.net.PeerInfo;
import app.overlay.AnimatedIcon;
import app.overlay.ArrowSprite;
import app.overlay.FadeOverlay;
import app.overlay.LabelView;
import app.overlay.ScrollList;
import com.game.core.GameBean;

import java.io.IOException;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public final class GameView extends Scene {
  public LabelView titleBar;
  public GamePaint accentPaint;
  public AnimatedIcon colourButton;
  public AnimatedIcon nameButton;
  public AnimatedIcon hostButton;
  public AnimatedIcon hintButton;
  public AnimatedIcon settingsButton;
  public AnimatedIcon refreshButton;
  public AnimatedIcon historyButton;
  public ScrollList entryList;
  public ArrowSprite historyLabel;
  public ArrowSprite background;
  public FadeOverlay fadeOverlay;
  /**
   * True while the list shows gameBean.sessionCache instead of live entries; type 7 packets then
   * update only the cache, and type 9 packets are ignored.
   */
  public boolean showingHistory;
  /**
   * Taken from the bean in onCreate; onTick opens its socket, starts its threads and stops it on
   * each of the three exit paths.
   */
  public MulticastClient udpClient;

  @Override
  public final void draw(Canvas canvas) {
    this.background.drawArrow(canvas);
    this.colourButton.drawStateIcon(canvas);
    this.nameButton.drawStateIcon(canvas);
    this.titleBar.drawLabel(canvas);
    this.hostButton.drawStateIcon(canvas);
    this.hintButton.drawStateIcon(canvas);
    this.settingsButton.drawStateIcon(canvas);

    ScrollList list = this.entryList;
    // The list body is painted only while its frame is 1, the value onCreate sets.
    if (list.frame == 1) {
      int left = list.baseX;
      int top = list.baseY;
      // Each drawRect here gets the list centre (baseX, baseY) and half-size values; the outer one
      // is 5 larger each way, so textPaint leaves a border around the titlePaint body drawn after
      // clipping.
      float halfWidth = list.marginX + 5;
      float halfHeight = list.marginY + 5;
      list.drawRect(canvas, left, top, halfWidth, halfHeight, list.textPaint);
      list.clipRect(canvas, list.originX, list.originY, list.viewWidth, list.viewHeight);
      list.drawRect(canvas, list.baseX, list.baseY, list.marginX, list.marginY, list.titlePaint);

      int index = 0;
      // Walks the map in key order and stamps each entry's rank with its drawn row; onTouch later
      // matches rank against dragOffset to find the tapped peer.
      for (PeerInfo info : (Collection<PeerInfo>) list.entries.values()) {
        info.rank = index;
        String name = info.nickname;

        // The row's paint is created lazily from the peer's colour and then kept on the PeerInfo.
        if (info.icon == null) {
          info.icon = new GamePaint(info.colour);
          info.icon.mode = 1;
        }

        GamePaint icon = info.icon;
        int x = list.baseX;
        // Row centre is originY + itemSize*index + itemSize/2 minus the scroll; with originY 200,
        // itemSize 100, index 2 and scroll 50 this gives 200 + 200 + 50 - 50 = 400.
        int y =
            list.originY
                + list.itemSize * index
                + list.itemSize / 2
                - list.getScrollOffset();
        // The row under a pending press (dragOffset) is drawn half transparent.
        icon.setAlpha(list.dragOffset == index ? 125 : 255);
        list.drawRect(canvas, x, y, list.marginX, list.itemSize / 2, icon);
        // The name is drawn first with linePaint, a 15-wide white stroke, then with dimPaint on
        // top, which gives outlined text.
        list.drawText(canvas, name, x, y, list.linePaint);
        list.drawText(canvas, name, x, y, list.dimPaint);
        // A 1-high line at the row's bottom edge separates it from the next row.
        list.drawRect(
            canvas, x, y + list.itemSize / 2, list.marginX, 1, list.highlightPaint);
        index++;
      }

      // An empty map shows Config.emptyMessage instead, also drawn twice with two paints.
      if (list.entries.size() == 0) {
        String emptyText = Config.emptyMessage;
        int textX = Config.emptyPosition[0];
        int textY = Config.emptyPosition[1];
        list.drawText(canvas, emptyText, textX, textY, list.getPaint(24));
        list.drawText(canvas, emptyText, textX, textY, list.getPaint(23));
      }

      canvas.restore();
    }

    this.refreshButton.drawStateIcon(canvas);
    this.historyButton.drawStateIcon(canvas);
    this.historyLabel.drawArrow(canvas);
    this.fadeOverlay.drawOverlay(canvas);
  }

  @Override
  public final void onCreate() {
    GameBean gameBean = this.bean;
    LabelView labelView = new LabelView(gameBean);
    this.titleBar = labelView;
    labelView.label = gameBean.deviceModel;
    labelView.setOrigin(Config.titleOrigin);
    this.titleBar.setFrame(2);

    this.colourButton = new AnimatedIcon(gameBean);
    GamePaint accent = new GamePaint(this.bean.colour);
    this.accentPaint = accent;

    this.colourButton.paint = accent;
    this.colourButton.setOrigin(Config.colourOrigin);
    this.colourButton.setBounds(Config.colourBounds);
    this.colourButton.setFrame(4);

    this.nameButton = new AnimatedIcon(gameBean);
    this.nameButton.setOrigin(Config.nameOrigin);
    this.nameButton.setBounds(Config.nameBounds);
    this.nameButton.label = Config.nameText;
    this.nameButton.setFrame(3);

    this.hostButton = new AnimatedIcon(gameBean);
    this.hostButton.setOrigin(Config.hostOrigin);
    this.hostButton.setBounds(Config.hostBounds);
    this.hostButton.label = Config.hostText;
    this.hostButton.setFrame(5);

    this.hintButton = new AnimatedIcon(gameBean);
    this.hintButton.setOrigin(Config.hintOrigin);
    this.hintButton.setBounds(Config.hintBounds);
    this.hintButton.label = Config.hintText;
    this.hintButton.setFrame(10);

    this.settingsButton = new AnimatedIcon(gameBean);
    this.settingsButton.setOrigin(Config.settingsOrigin);
    this.settingsButton.setBounds(Config.settingsBounds);
    this.settingsButton.label = Config.settingsText;
    this.settingsButton.setFrame(6);

    this.refreshButton = new AnimatedIcon(gameBean);
    this.refreshButton.setOrigin(Config.refreshOrigin);
    this.refreshButton.setBounds(Config.refreshBounds);
    this.refreshButton.label = Config.refreshText;
    this.refreshButton.setFrame(7);

    this.historyButton = new AnimatedIcon(gameBean);
    this.historyButton.setOrigin(Config.historyOrigin);
    this.historyButton.setBounds(Config.historyBounds);
    this.historyButton.label = Config.historyText;
    this.historyButton.setFrame(8);

    this.historyLabel = new ArrowSprite(gameBean, 1);
    this.historyLabel.setOrigin(Config.historyLabelOrigin);
    this.background = new ArrowSprite(gameBean, 0);

    this.fadeOverlay = new FadeOverlay(gameBean);
    this.fadeOverlay.setFrame(3);

    ScrollList scrollList = new ScrollList(gameBean);
    // -1 means no row is under a press.
    scrollList.dragOffset = -1;
    float density = gameBean.screen.density;
    this.entryList = scrollList;
    // Config.listArea is read as {x, y, width, height}; margins are half the size and base is the
    // centre, so {40, 300, 600, 800} gives margins 300 and 400 and base (340, 700).
    int[] listArea = Config.listArea;
    scrollList.originX = listArea[0];
    scrollList.originY = listArea[1];
    scrollList.viewWidth = listArea[2];
    scrollList.viewHeight = listArea[3];
    // Each row is 100 tall; draw and the touch hit test both use this value.
    scrollList.itemSize = 100;
    scrollList.marginX = scrollList.viewWidth / 2;
    scrollList.marginY = scrollList.viewHeight / 2;
    scrollList.baseX = scrollList.originX + scrollList.marginX;
    scrollList.baseY = scrollList.originY + scrollList.marginY;

    scrollList.titlePaint = new GamePaint(255, 255, 255, 255);
    scrollList.titlePaint.mode = 1;

    scrollList.textPaint = new GamePaint(0, 0, 0, 0, density);
    scrollList.textPaint.mode = 1;

    scrollList.highlightPaint = new GamePaint(0, 0, 0, 0, density);
    scrollList.highlightPaint.mode = 1;
    scrollList.entries = new ConcurrentSkipListMap();

    int[] bounds = new int[4];
    bounds[0] = 0;
    bounds[1] = 0;
    bounds[2] = scrollList.viewWidth;
    bounds[3] = scrollList.viewHeight;
    scrollList.setBounds(bounds);

    scrollList.dimPaint = new GamePaint(0, 0, 0, 70, density);
    scrollList.dimPaint.setTextAlign(Paint.Align.CENTER);

    scrollList.linePaint = new GamePaint(0, 0, 0, 70, density);
    scrollList.linePaint.setTextAlign(Paint.Align.CENTER);
    scrollList.linePaint.setARGB(255, 255, 255, 255);
    scrollList.linePaint.setStyle(Paint.Style.STROKE);
    scrollList.linePaint.setStrokeWidth(15);
    // Frame 1 is the value draw checks before painting the list.
    this.entryList.setFrame(1);
    this.udpClient = gameBean.udpClient;
  }

  @Override
  public final void onBack() {
    FadeOverlay overlay = this.fadeOverlay;
    // The exit fade starts only when the overlay is at frame 0, so repeated back presses do not
    // restart it; state 2 in onTick then waits for frame 2.
    if (overlay.frame == 0) {
      overlay.setFrame(1);
      this.state = 2;
    }
  }

  @Override
  public final void onTouch(float x, float y, MotionEvent event) {
    int ix = (int) x;
    int iy = (int) y;
    // Touches count only in state 1, which onTick enters after starting the network client.
    if (this.state == 1) {
      // Buttons are hit-tested only on press and only while the overlay is at frame 0; the first
      // matching button wins, and onTick later acts on that button's active flag.
      if (event.getAction() == MotionEvent.ACTION_DOWN && this.fadeOverlay.frame == 0) {
        if (this.nameButton.contains(ix, iy)) {
          this.nameButton.reset();
        } else if (this.colourButton.contains(ix, iy)) {
          this.colourButton.reset();
        } else if (this.hostButton.contains(ix, iy)) {
          // The host button also starts the fade; onTick sets nextState 4 only once the overlay
          // reaches frame 2 and the button is active.
          this.fadeOverlay.setFrame(1);
          this.hostButton.reset();
        } else if (this.hintButton.contains(ix, iy)) {
          this.hintButton.reset();
        } else if (this.settingsButton.contains(ix, iy)) {
          this.settingsButton.reset();
        } else if (this.refreshButton.contains(ix, iy)) {
          this.refreshButton.reset();
          // A refresh press returns at once, so it never also begins a list drag.
          return;
        } else if (!this.showingHistory && this.historyButton.contains(ix, iy)) {
          this.historyButton.reset();
        }
      }

      ScrollList list = this.entryList;
      int action = event.getAction();
      PeerInfo selectedPeer = null;

      if (action == MotionEvent.ACTION_DOWN) {
        // rawScroll keeps the press y and, while positive, marks a drag in progress for the move
        // and up branches.
        if (list.contains(ix, iy)) {
          list.rawScroll = iy;
          list.dragStart = iy;
          // relativeY is the press depth in content coordinates, for example iy 350, originY 200,
          // scrollOffset 0 gives 150.
          int relativeY = iy - list.originY + list.scrollOffset;
          list.dragOffset = -1;

          // Picks the first row whose bottom lies below relativeY, i.e. row floor(relativeY /
          // itemSize); 150 with itemSize 100 gives row 1, and a press below the last row leaves
          // -1.
          for (int i = 0; i < list.entries.size(); i++) {
            if (relativeY < list.itemSize * (i + 1)) {
              list.dragOffset = i;
              break;
            }
          }
        }
      } else if (action == MotionEvent.ACTION_MOVE) {
        if (list.rawScroll > 0) {
          // A non-zero getScrollOffset, or more than half a row between the press y and the
          // previously recorded dragStart, cancels the pending row selection before dragStart
          // moves on.
          if (list.getScrollOffset() != 0
              || Math.abs(list.rawScroll - list.dragStart) > list.itemSize / 2) {
            list.dragOffset = -1;
          }
          list.dragStart = iy;
        }
      } else if (action == MotionEvent.ACTION_UP) {
        // On release the live scroll is committed into scrollOffset and both drag markers are
        // reset to zero.
        if (list.rawScroll > 0) {
          list.dragStart = iy;
          list.scrollOffset = list.getScrollOffset();
          list.rawScroll = 0;
          list.dragStart = 0;
        }

        // A cancelled press leaves dragOffset at -1, which no rank assigned in draw matches, so
        // nothing is selected.
        int dragIndex = list.dragOffset;
        for (PeerInfo peer : (Collection<PeerInfo>) list.entries.values()) {
          if (peer.rank == dragIndex) {
            selectedPeer = peer;
            break;
          }
        }
      }

      // Selecting a peer stores its address in bean.text, starts the fade and enters state 3,
      // which onTick turns into nextState 5 once the fade reaches frame 2.
      if (selectedPeer != null) {
        this.fadeOverlay.setFrame(1);
        this.bean.text = selectedPeer.address;
        this.state = 3;
      }
    }
  }

  @Override
  public final void onKey(int keyCode) {
    GameBean gameBean = this.bean;
    // Key 6 refreshes the colour button's paint from bean.colour; key 7 reloads the title from
    // bean.deviceModel, which DialogClickListener mode 0 sets just before sending key 7.
    if (keyCode == 6) {
      this.accentPaint.setColor(gameBean.colour);
    } else if (keyCode == 7) {
      this.titleBar.label = gameBean.deviceModel;
    }
  }

  @Override
  public final void onTick() {
    int currentState = this.state;
    // State 0 runs once: it binds the multicast socket on port 19895, starts the client and a
    // ClientLooper on separate threads, and moves to state 1.
    if (currentState == 0) {
      MulticastClient client = this.udpClient;
      client.target = this;
      try {
        client.socket = new MulticastSocket(19895);
        client.socket.setReuseAddress(true);
        client.socket.setBroadcast(true);
        client.initBroadcast();
      } catch (SocketException e) {
        Log.v("TEST", "Client initUdpSocket SocketException:" + e.toString());
        e.printStackTrace();
      } catch (IOException e) {
        Log.v("TEST", "Client initUdpSocket IOException:" + e.toString());
        e.printStackTrace();
      }
      new Thread(client).start();
      new Thread(new ClientLooper(client)).start();
      this.state = 1;
    } else {
      GameBean gameBean = this.bean;
      if (currentState == 1) {
        // The else-if chain handles at most one active button per tick, and each handled flag is
        // cleared so its action fires once.
        if (this.nameButton.active) {
          gameBean.handler.sendEmptyMessage(7);
          this.nameButton.active = false;
        } else if (this.colourButton.active) {
          gameBean.handler.sendEmptyMessage(6);
          this.colourButton.active = false;
        } else if (this.hintButton.active) {
          gameBean.handler.sendEmptyMessage(22);
          this.hintButton.active = false;
        } else if (this.settingsButton.active) {
          gameBean.handler.sendEmptyMessage(9);
          this.settingsButton.active = false;
        } else if (this.refreshButton.active) {
          // Refresh leaves history mode first, then swaps in a fresh empty map, resets the scroll
          // and sends message 1 to the client's handler.
          if (this.showingHistory) {
            this.historyButton.setFrame(8);
            this.historyLabel.setFrame(0);
            this.showingHistory = false;
          }
          ScrollList list = this.entryList;
          list.entries = new ConcurrentSkipListMap();
          list.scrollOffset = 0;
          this.udpClient.handler.sendEmptyMessage(1);
          this.refreshButton.active = false;
        } else if (this.historyButton.active) {
          // The list now holds the same map object as sessionCache, so later cache changes in
          // applyPlayerEvent show up without another assignment.
          this.entryList.entries = gameBean.sessionCache;
          this.entryList.updateScrollRange();
          this.showingHistory = true;
          this.historyButton.setFrame(0);
          this.historyLabel.setFrame(4);
          this.historyButton.active = false;
        }
        // Checked outside the chain so it can fire in the same tick as another button; it needs
        // the fade at frame 2 as well as the host flag.
        if (this.fadeOverlay.frame == 2 && this.hostButton.active) {
          gameBean.handler.sendEmptyMessage(5);
          this.udpClient.stop();
          gameBean.nextState = 4;
          this.hostButton.active = false;
        }
      } else if (currentState == 2) {
        // Back exit: waits for the fade started in onBack, then stops the client and requests
        // nextState -2.
        if (this.fadeOverlay.frame == 2) {
          this.udpClient.stop();
          gameBean.nextState = -2;
        }
      } else if (currentState == 3) {
        // Exit after a peer was selected in onTouch; it also sends message 5, like the host path.
        if (this.fadeOverlay.frame == 2) {
          this.udpClient.stop();
          gameBean.nextState = 5;
          gameBean.handler.sendEmptyMessage(5);
        }
      }
    }
  }

  @Override
  public final void update(long deltaTime) {
    this.fadeOverlay.updateFade(deltaTime);
  }

  /**
   * Type 7 records the sender in sessionCache and adds or updates its live row, type 9 deletes its
   * live row, and other types do nothing.
   */
  public final void applyPlayerEvent(Packet packet, String senderAddress) {
    int messageType = packet.type;
    if (messageType == 7) {
      PeerInfo info = new PeerInfo();
      info.address = senderAddress;
      info.nickname = packet.text;
      info.colour = packet.colour;

      GameBean gameBean = this.bean;
      String address = info.address;
      Iterator<Map.Entry<Integer, PeerInfo>> it =
          gameBean.sessionCache.entrySet().iterator();

      // Only the first cached entry with the same address is removed, so the new record replaces
      // that earlier one instead of sitting beside it.
      while (true) {
        if (!it.hasNext()) {
          break;
        }
        Map.Entry<Integer, PeerInfo> entry = it.next();
        PeerInfo peer = entry.getValue();
        if (address.equals(peer.address)) {
          gameBean.sessionCache.remove(entry.getKey());
          break;
        }
      }

      // first free key counting down from zero
      int pos;
      // With keys 0 and -1 already taken, the loop stops at -2 and the new record is stored there.
      for (pos = 0;
          pos <= 0 && gameBean.sessionCache.get(pos) != null;
          pos--) {}
      info.level = pos;
      gameBean.sessionCache.put(info.level, info);

      // In history mode the live list is left alone; the shared cache is reassigned and its scroll
      // range recomputed.
      if (this.showingHistory) {
        this.entryList.entries = gameBean.sessionCache;
        this.entryList.updateScrollRange();
        return;
      }

      ScrollList list = this.entryList;
      // The lookup uses the sender's address; when no entry sits under the returned key, a fresh
      // PeerInfo is built and filled.
      int index = list.indexOfName(senderAddress);
      PeerInfo existing = (PeerInfo) list.entries.get(index);
      if (existing == null) {
        existing = new PeerInfo();
      }
      existing.colour = packet.colour;
      existing.nickname = packet.text;
      existing.address = senderAddress;

      if (index == -1) {
        // first free key counting up from zero
        int key;
        // The key >= 0 test stops the count at overflow; with keys 0, 1 and 3 taken, the new row
        // gets key 2.
        for (key = 0; key >= 0 && list.entries.get(key) != null; key++) {}
        index = key;
      }

      existing.level = index;
      // A known peer keeps its key and therefore its row position; only its colour, nickname and
      // address are rewritten.
      list.entries.put(index, existing);
      list.updateScrollRange();
    } else if (messageType == 9) {
      // Removals are skipped in history mode, and this path never removes anything from
      // sessionCache.
      if (!this.showingHistory) {
        ScrollList list = this.entryList;
        int index = list.indexOfName(senderAddress);
        if (index != -1) {
          list.entries.remove(index);
        }
        list.updateScrollRange();
      }
    }
  }

  /**
   * All widget setup is left to onCreate; the constructor only hands the bean to Scene.
   */
  public GameView(GameBean gameBean) {
    super(gameBean);
  }
}
