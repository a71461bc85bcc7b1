/*
 * Runs the SMS business-hall screen on a SurfaceView. A render thread, started on each
 * surfaceCreated, advances either a loading phase or the running menu about every 70 ms and hands
 * each frame to Drawer. Key and touch input go to KeyHandler, while key repeat and pen-press
 * timing live in fields here that the loop polls. The menu tree comes from Parser and gets an
 * extra favourites tab, whose item IDs are saved to a local file as 4-byte ints with the target
 * type last. Sending SMS, result popups, text-input dialogs posted through a Handler, and
 * version-update prompts all go through PopMessage.
 */
package com.sytelin.android.smsbusinesshall;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.gsm.SmsManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.sytelin.android.smsbusinesshall.model.MenuItem;
import com.sytelin.android.smsbusinesshall.model.PopMessage;
import com.sytelin.android.smsbusinesshall.model.VersionUpdater;
import com.sytelin.android.smsbusinesshall.model.VersionUpdaterCallback;
import com.sytelin.android.smsbusinesshall.tools.Parser;
import com.sytelin.android.smsbusinesshall.tools.Tools;

import java.util.List;

/**
 * 游戏主画布
 */
public class MainCanvas extends SurfaceView implements SurfaceHolder.Callback,
        Runnable, VersionUpdaterCallback {

    /**
     * When true, the move from loading to running also starts a version check with the constants
     * below.
     */
    public static final boolean CHECK_UPDATE = true;
    private static final String UPDATE_URL = "http://update.example/duii?sms=3";
    private static final String PKID = "YOUR_PKID";
    private static final String VERSION = "2.2.0";
    private static final String KEYS = "YOUR_UPDATE_KEY";

    // 游戏状态:logo
    public static final byte GAME_STATE_LOGO = 0;
    // 游戏状态:运行中
    public static final byte GAME_STATE_RUN = 1;

    public static final String TITLE = "\u6E29\u99A8\u63D0\u793A";
    public static final String QUIT_TIPS = "\u60A8\u786E\u5B9A\u9000\u51FA\u5417\uFF1F";
    public static final String DEL_TIPS = "\u60A8\u786E\u5B9A\u5220\u9664\u5417\uFF1F";
    public static final String SMS_CONTENT = "\u77ED\u4FE1\u6307\u4EE4";
    public static final String BUSINESS_CONTENT = "\u4E1A\u52A1\u8BF4\u660E";
    public static final String RECOMMENT = "\u63A8\u8350\u7684\u5185\u5BB9";
    public static final String FAVORITY = "\u6536\u85CF\u5939";
    public static final String RSK_BACK = "\u8FD4\u56DE";
    public static final String RSK_QUIT = "\u9000\u51FA";
    public static final String RSK_CANCEL = "\u53D6\u6D88";
    public static final String RSK_DEL = "\u53D6\u6D88\u6536\u85CF\u6307\u4EE4";

    public static final String ADV = "\u53D1\u9001\u548C\u63A5\u653610086\u77ED\u4FE1\u514D\u8D39";

    public static final String LOCAL_PATH = "/data/data/com.sytelin.android.smsbusinesshall/";
    public static final String NO_FAVORITY = "\u6682\u65F6\u6CA1\u6709\u8BB0\u5F55\uFF01\u5728\u53D1\u9001\u6307\u4EE4\u9875\u9762\u9009\u62E9\u201C\u6536\u85CF\u6307\u4EE4\u201D\u5373\u53EF\u52A0\u5165\u6536\u85CF\u5939\uFF01";

    public static final String LSK_DIAL = "\u62E8\u6253";
    public static final String LSK_EDIT = "\u7F16\u8F91";
    public static final String LSK_OK = "\u786E\u5B9A";

    public static final String SEND_FREE_SMS = "\u53D1\u9001\u529E\u7406\u4E1A\u52A1";
    public static final String SEND_FREE_SMS2 = "\u53D1\u9001\u67E5\u8BE2\u4E1A\u52A1";

    public static final String FEED_BACK = "\u8BF7\u8F93\u5165\u60A8\u7684\u5EFA\u8BAE";

    public static final String RECOMMENT_PHONE = "\u8BF7\u8F93\u5165\u5BF9\u65B9\u624B\u673A\u53F7\u7801";
    public static final String RECOMMENT_PHONE_TIPS = "\u53EF\u8F93\u5165\u591A\u4E2A\u53F7\u7801\uFF0C\u53F7\u7801\u95F4\u7528\";\"\u53F7\u9694\u5F00\uFF01";
    public static final String SENDING_MSG = "\u6B63\u5728\u53D1\u9001\u77ED\u4FE1\uFF01";
    public static final String SEND_MSG_OK = "\u67E5\u8BE2\u7ED3\u679C\u5DF2\u53D1\u9001\u81F3\u60A8\u624B\u673A\uFF01";
    public static final String SEND_MSG_OK2 = "\u53D1\u9001\u77ED\u4FE1\u6210\u529F\uFF01";
    public static final String SEND_MSG_FAIL = "\u53D1\u9001\u77ED\u4FE1\u5931\u8D25\uFF01";

    public static final String ADD_FAVORITY_OK = "\u5DF2\u7ECF\u52A0\u5165\u6536\u85CF\u5939\uFF01";
    
    public static final String SMS_SEND_TO = "发送到";
    
    public static final String SEARCH_RESULT = "业务查询/办理结果";

    // 短信查询业务选项
    public static final String SEND_SMS = "\u53D1\u9001\u77ED\u4FE1";
    public static final String SEND_FREE_SMS_FAVORITY = "\u6536\u85CF\u77ED\u4FE1\u6307\u4EE4";

    /**
     * Target type passed to Parser.parse to pick which menu tree is built, and stored as the last
     * int of the favourites record.
     */
    public static final byte TARGET_TYPE_GOTONE = 0;
    public static final byte TARGET_TYPE_MZONE = 1;
    public static final byte TARGET_TYPE_SZX = 2;
    
    /**
     * Action of the broadcast PendingIntent that sendSms attaches to each sent message part.
     */
    public static String SMS_SEND_ACTION = "SYTELIN_SMS_SEND_ACTIOIN";

    /**
     * File under LOCAL_PATH that holds the favourite item IDs followed by targetType, 4 bytes per
     * int.
     */
    private static final String RMS_NAME = "smsBusinessHall.txt";

    public static boolean SHOW_TIPS = true;

    /**
     * Frame period in milliseconds. A frame that took 20 ms sleeps 50 ms.
     */
    private static final long FRAME_TIME = 70;// 帧间隔70毫秒
    /**
     * Layout spacings shared as statics, overwritten by init() according to screen size.
     */
    public static int spaceHeight = 20; // 间距
    public static int textSpaceHeight = 8; // 行间距

    /**
     * Delay before checkTimeEvent fires the left soft-key release queued by setCheckDelay.
     */
    private static final long PRESSED_DELAY = 300;
    /**
     * Serves two purposes: the wait before a held pen marks an item pressed, and the interval
     * between repeated presses of a held key after the first repeat.
     */
    private static final long PRESSED_CHECK = 100;

    private static final byte EVENT_ID_SHOW_INPUT_DIALOG = 0;
    private static final String TAG_INPUT_TITLE = "TITLE";
    private static final String TAG_INPUT_CONTENT = "CONTENT";
    private static final String TAG_INPUT_LIMIT = "LIMITE";

    /**
     * Set by the constructor and used by static-style callers such as Parser, the SMS
     * PendingIntent and the input dialog.
     */
    public static Context context = null;
    /**
     * Counts frames of the loading phase; update() loads images for values 1 to 29, builds menus
     * at 30 and switches to running at 31.
     */
    public static int loadingCounter = 0;
    public static String folder = null;

    // 相关变量
    public SmsHallActivity activity = null;
    private long startTime;

    public static int screenWidth;
    public static int screenHeight;

    private SurfaceHolder surfaceHolder = null;
    /**
     * volatile because stop() clears it on the caller's thread while run() reads it on the render
     * thread.
     */
    private volatile boolean isPlay;
    private Thread thread;

    public Drawer drawer;
    private int targetType = TARGET_TYPE_GOTONE;
    // 游戏状态
    private byte gameState = GAME_STATE_LOGO;
    // 获得按键状态
    public KeyHandler keyHandler;

    public static boolean hasPointerEvent = false;

    /**
     * Index of the top-level tab shown when curMenu is mainMenu; getActiveMenu walks this many
     * nextItem links.
     */
    public int tabIndex = 0;
    public int tabPressedIndex = -1;
    public int tabHeight;

    public PopMessage popMsg;
    public MenuItem mainMenu;
    public MenuItem curMenu;
    public MenuItem favority;
    public boolean isLeftDown;
    public boolean isRightDown;
    public int statusBarHeight = 0;

    private Parser parser;
    /**
     * Favourites record last read or written: item IDs followed by targetType as the final entry,
     * or null if the file was absent or malformed.
     */
    private int[] record = null;

    private VersionUpdater versionUpdate;

    /**
     * Pen-press timers armed by setCheckPressed and setCheckDelay; both share pressedTime, so
     * arming one restarts the timing of the other.
     */
    private boolean isCheckPressed;
    private boolean isCheckDelay;
    private long pressedTime;

    /**
     * True until the first auto-repeat of a held key, so the first repeat waits 800 ms and later
     * ones wait PRESSED_CHECK.
     */
    private boolean isFirstCheckKey;

    /**
     * Receives the input-dialog request that requestShowInputDialog posts, so the dialog is built
     * on the thread that created this Handler (the one that constructed the view) and not on the
     * render thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_ID_SHOW_INPUT_DIALOG:
                    Bundle data = msg.getData();
                    String title = data.getString(TAG_INPUT_TITLE);
                    String text = data.getString(TAG_INPUT_CONTENT);
                    int limit = data.getInt(TAG_INPUT_LIMIT);
                    showInputDialog(title, text, limit);
                    break;
            }
        }
    };

    /**
     * Number used by the last sendSms call; sendSmsResult uses it to choose which success text to
     * show.
     */
    private String curSendPhoneNum;
    /**
     * Menu item whose inputValue receives the text from the next confirmed input dialog.
     */
    private MenuItem inputItem = null;
    private boolean isPressed;
    private int keyPressedKeyCode;
    private long keyPressedTime;

    public MainCanvas(Context context) {
        super(context);

        MainCanvas.context = context;
        // The cast assumes the view is always created with a SmsHallActivity; any other Context
        // throws ClassCastException.
        activity = (SmsHallActivity) context;

        this.surfaceHolder = getHolder();
        this.surfaceHolder.addCallback(this);

        this.setFocusable(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // init must come before start because the render loop uses drawer, keyHandler and popMsg
        // without waiting for them.
        this.init();
        this.start();
        Log.w(this.getClass().getName(), "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.w(this.getClass().getName(), "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Blocks until the render thread exits, so nothing draws on a surface that is being torn
        // down.
        this.stop();
        Log.w(this.getClass().getName(), "surfaceDestroyed");
    }

    private void init() {
        // Pointer input is always assumed present, and SHOW_TIPS mirrors that flag.
        hasPointerEvent = true;
        SHOW_TIPS = hasPointerEvent;

        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // Both sides must meet the threshold, so a 480x320 screen uses "320/" and a 400x240 screen
        // uses "240/". The middle branch keeps the Drawer font sizes that were set before.
        if (MainCanvas.screenWidth >= 480 && screenHeight >= 480) {
            spaceHeight = 25;
            textSpaceHeight = 10;
            folder = "480/";
            Drawer.SMALL_FONT_SIZE = 18;
            Drawer.MEDIUM_FONT_SIZE = 24;
            Drawer.LARGE_FONT_SIZE = 30;
        } else if (MainCanvas.screenWidth >= 320 && screenHeight >= 320) {
            spaceHeight = 20;
            textSpaceHeight = 8;
            folder = "320/";
        } else {
            spaceHeight = 10;
            textSpaceHeight = 3;
            folder = "240/";
            Drawer.SMALL_FONT_SIZE = 12;
            Drawer.MEDIUM_FONT_SIZE = 16;
            Drawer.LARGE_FONT_SIZE = 20;
        }

        // These objects are created only once, so a surface that is created again reuses the
        // images, key state and popup already loaded.
        if (this.drawer == null) {
            this.drawer = new Drawer(this, MainCanvas.screenWidth,
                    MainCanvas.screenHeight);
        }
        if (this.keyHandler == null) {
            this.keyHandler = new KeyHandler(this, MainCanvas.screenWidth,
                    MainCanvas.screenHeight);
        }
        if (this.parser == null) {
            this.parser = new Parser();
        }
        if (this.popMsg == null) {
            this.popMsg = new PopMessage();
        }
        if (versionUpdate == null) {
            versionUpdate = new VersionUpdater(this);
        }
        loadingCounter = 0;
        // When the surface comes back after the images and menus already exist, loading is skipped
        // and the screen returns straight to running.
        if (drawer.isLoadImg() && mainMenu != null) {
            gameState = GAME_STATE_RUN;
        } else {
            gameState = GAME_STATE_LOGO;
        }

        // Read on every init so generateFavority can restore favourites when the menus are built
        // at loading frame 30.
        this.record = this.readRecord(RMS_NAME);
    }

    private void initMenu() {
        // generateFavority needs record, which init has read, and at least two top-level children.
        // curMenu starts at the first top-level tab.
        this.mainMenu = this.parser.parse(this.targetType,
                MainCanvas.context);
        this.generateFavority();
        this.curMenu = this.mainMenu.child;
    }

    public void start() {
        this.isPlay = true;
        // A fresh Thread is made each time because a finished Thread cannot be started again.
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Waits for the render thread to end its last frame, so a surface created again at once gets
     * the only loop.
     */
    public void stop() {
        this.isPlay = false;
        if (this.thread != null) {
            try {
                this.thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void onDestroy() {
        this.stop();
        // stop() comes first so the render thread no longer draws with the images being released.
        this.drawer.releaseLoadingImg();
        this.drawer.releaseImage();

        mainMenu = null;
        curMenu = null;
        // Dropping mainMenu means the next init goes through the loading phase again and rebuilds
        // the menus.
        favority = null;
    }

    /**
     * Render loop, one pass per frame until stop() clears isPlay. A new thread starts on each
     * surfaceCreated, and stop() waits for the old one to end once the surface is destroyed.
     */
    public void run() {
        while (this.isPlay) {
            startTime = System.currentTimeMillis();
            Canvas g = null;
            try {
                g = this.surfaceHolder.lockCanvas(null);
                // Screen size is refreshed every frame, so the statics and Drawer follow size
                // changes that surfaceChanged does not handle.
                MainCanvas.screenWidth = this.getWidth();
                MainCanvas.screenHeight = this.getHeight();
                if (this.drawer != null) {
                    this.drawer.setScreenWidthHeight(MainCanvas.screenWidth,
                            MainCanvas.screenHeight);
                }
                this.update(this.startTime);
                // Key auto-repeat: for a press at t=0 the first repeat fires on the first frame
                // after 800 ms, around 840 ms with 70 ms frames. Later repeats need more than 100
                // ms, so in practice every other frame, about 140 ms apart.
                if (isPressed && this.keyHandler != null) {
                    boolean isDoKey = false;
					if (isFirstCheckKey) {
						if (startTime - keyPressedTime > 800) {
							isDoKey = true;
						}
					} else {
						if (startTime - keyPressedTime > PRESSED_CHECK) {
							isDoKey = true;
						}
					}

                    if (isDoKey) {
                        keyPressedTime = startTime;
                        this.keyHandler.doKeyPressed(
                                this.keyPressedKeyCode, this.gameState);
                        isFirstCheckKey = false;
                    }
                }
                if (this.drawer != null) {
                    this.drawer.draw(g, this.gameState);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (g != null) {
                    this.surfaceHolder.unlockCanvasAndPost(g);
                }
            }
            long usedTime = System.currentTimeMillis() - startTime;
            // A negative usedTime, after the clock moves back, or an overlong frame skips the
            // sleep and starts the next frame at once.
            if (usedTime >= 0 && usedTime < FRAME_TIME) {
                try {
                    Thread.sleep(FRAME_TIME - usedTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setGameState(byte gameState) {
        this.gameState = gameState;
    }

    public byte getGameState() {
        return this.gameState;
    }

    /**
     * 更新动作
     */
    private void update(long curTime) {
        switch (this.gameState) {
            // At about 70 ms per frame, the 29 image steps, the menu build and the switch to
            // running take roughly 2.2 seconds.
            case GAME_STATE_LOGO:
                loadingCounter++;
                if (loadingCounter < 30) {
                    drawer.initImages(loadingCounter);
                } else if (loadingCounter == 30) {
                    this.initMenu();
                } else {
                    loadingCounter = 0;
                    drawer.releaseLoadingImg();
                    gameState = GAME_STATE_RUN;
                    if (CHECK_UPDATE) {
                        // These checks are on compile-time constants, so they only guard against
                        // the values being changed to null.
                        if (UPDATE_URL != null && PKID != null && VERSION != null) {
                            versionUpdate.doCheck(UPDATE_URL, PKID, VERSION, KEYS);
                        }
                    }
                }
                break;
            case GAME_STATE_RUN:
                // Runs per frame while in the running state: popup timing, pen scroll speed, then
                // the pen-press and delayed soft-key timers.
                if (popMsg.isShow()) {
                    popMsg.update(curTime);
                }
                
                keyHandler.checkPenYSpeed();
                this.checkTimeEvent();
                break;
        }
    }

    /**
     * 按下按键。此处不检测菜单和挂起键
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // The press is handled at once and then recorded for auto-repeat by run(). Soft keys are
        // marked released right away so they never repeat.
        if (this.keyHandler != null) {
            this.isPressed = true;
            this.isFirstCheckKey = true;
            this.keyPressedKeyCode = keyCode;
            this.keyPressedTime = System.currentTimeMillis();
            this.keyHandler.doKeyPressed(keyCode, this.gameState);
            if (keyCode == KeyEvent.KEYCODE_SOFT_LEFT
                    || keyCode == KeyEvent.KEYCODE_SOFT_RIGHT) {
                this.isPressed = false;
            }
        }
        // Returning the superclass result lets unhandled keys such as BACK keep their default
        // behaviour.
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * 释放按键。此处不检测菜单和挂起键
     */
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        if (this.keyHandler != null) {
            this.drawer.setCheckItemsPosition(true, false, popMsg.isShow());
            this.keyHandler.doKeyRelease(keyCode, this.gameState);
            this.isPressed = false;
        }
        // Always reports key-up as consumed, even before keyHandler exists.
        return true;
    }

    /**
     * 触摸事件
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (this.keyHandler != null) {
            return this.keyHandler.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Queues a left soft-key release to fire PRESSED_DELAY (300 ms) later from checkTimeEvent on
     * the render thread.
     */
    public void setCheckDelay() {
        this.isCheckDelay = true;
        this.pressedTime = System.currentTimeMillis();
    }
    
    /**
     * Starts the 100 ms wait after which a pen still held and not moved marks the item under it as
     * pressed.
     */
    public void setCheckPressed() {
        this.isCheckPressed = true;
        this.pressedTime = System.currentTimeMillis();
    }
    
    public void cancelCheckPressed() {
        this.isCheckPressed = false;
    }

    public void checkTimeEvent() {
        long curTime;
        if (this.isCheckDelay) {
            curTime = System.currentTimeMillis();
            if (curTime - this.pressedTime >= PRESSED_DELAY) {
                this.keyHandler.doKeyRelease(KeyEvent.KEYCODE_SOFT_LEFT, this.gameState);
                this.isCheckDelay = false;
            }
        }
        MenuItem tmpMenu;
        if (this.isCheckPressed) {
            curTime = System.currentTimeMillis();
            if (curTime - this.pressedTime >= PRESSED_CHECK) {
                // If the pen moved within 100 ms, the gesture counts as a drag and no item is
                // highlighted, but the check is still cleared.
                if (!this.keyHandler.isPenMove && this.keyHandler.isPenDown) {
                    tmpMenu = this.keyHandler.selectPressedItem();
                    if (tmpMenu != null) {
                        this.keyHandler.pressedItem = tmpMenu;
                        tmpMenu.isPressed = true;
                    }
                }
                this.isCheckPressed = false;
            }
        }
    }

    /**
     * @return 当前的激活菜单
     */
    public MenuItem getActiveMenu() {
        MenuItem tmpMenu;
        if (this.curMenu == this.mainMenu) {
            // Assumes mainMenu.child has at least tabIndex + 1 siblings; with tabIndex 2 the third
            // top-level tab is returned.
            tmpMenu = this.mainMenu.child;
            for (int i = 0; i < this.tabIndex; i++) {
                tmpMenu = tmpMenu.nextItem;
            }
        } else {
            tmpMenu = this.curMenu;
        }
        return tmpMenu;
    }

    /**
     * @return 当前选择的菜单项
     */
    public MenuItem getSelectedMenuItem() {
        MenuItem tmpMenu = this.getActiveMenu();
        if (tmpMenu != null) {
            // itemIndex is the selected row within the active menu; index 0 gives the first child.
            // The child chain must be long enough for the index.
            int index = tmpMenu.itemIndex;
            tmpMenu = tmpMenu.child;
            for (int i = 0; i < index; i++) {
                tmpMenu = tmpMenu.nextItem;
            }
        }
        return tmpMenu;
    }

    /**
     * @return 是否为列表
     */
    public boolean isList() {
        // Expects the active menu to have a child; a menu without children throws
        // NullPointerException here.
        MenuItem tmpMenu = this.getActiveMenu();
        // A list is a menu whose first child has ITEM_TYPE_LINK.
        return tmpMenu.child.type == MenuItem.ITEM_TYPE_LINK;
    }

    /**
     * 打开退出对话框
     */
    public void openQuitMsg() {
        // Any open popup is closed first so the new question replaces it.
        this.popMsg.close();
        this.popMsg.openAskMsg(TITLE, QUIT_TIPS);
        this.popMsg.setSoftKeyListener(new PopMessage.OnSoftKeyListener() {

            @Override
            public boolean onLeftSoftKey(boolean isReleased) {
                if (isReleased) {
                    activity.finish();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onRightSoftKey(boolean isReleased) {
                return isReleased;
            }

        });
    }

    /**
     * 打开删除对话框
     */
    public void openDelMsg() {
        this.popMsg.close();
        this.popMsg.openAskMsg(TITLE, DEL_TIPS);
        this.popMsg.setSoftKeyListener(new PopMessage.OnSoftKeyListener() {

            @Override
            public boolean onLeftSoftKey(boolean isReleased) {
                // On release of the left soft key the selected favourite is removed and the record
                // is saved.
                if (isReleased) {
                    delSelectedFavority();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onRightSoftKey(boolean isReleased) {
                return isReleased;
            }

        });
    }

    /**
     * 发送短信
     *
     * @param phoneNum
     * @param content
     * @return 成功或失败
     */
    public boolean sendSms(String phoneNum, String content) {
        // Uses the legacy GSM SmsManager; true means every part was handed to the system without
        // an exception, not that it was delivered.
        SmsManager smsManager = SmsManager.getDefault();
        // Request code 0 with flags 0 gives the same PendingIntent on every call. Each sent part
        // fires one SMS_SEND_ACTION broadcast.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(
                SMS_SEND_ACTION), 0);

        // Stored before sending so the later result callback can check which number was used.
        this.curSendPhoneNum = phoneNum;
        try {
            // Longer text is split by divideMessage; 70 characters is the single-message limit for
            // 16-bit encoded text.
            if (content.length() > 70) {
                List<String> msgs = smsManager.divideMessage(content);

                for (String msg : msgs) {
                    smsManager.sendTextMessage(phoneNum, null, msg, pi, null);
                }
            } else {
                smsManager.sendTextMessage(phoneNum, null, content, pi, null);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 发送短信结果
     *
     * @param isOK
     */
    public void sendSmsResult(boolean isOK) {
        this.popMsg.close();

        // A failure shows SEND_MSG_FAIL. A success to either Parser 10086 number keeps
        // SEND_MSG_OK, and a success to any other number switches to SEND_MSG_OK2.
        String tipsContent = isOK ? SEND_MSG_OK : SEND_MSG_FAIL;

        // 只有当发送到10086以及有回显的短信才提示查询结果
        if (isOK && this.curSendPhoneNum != null
                && (!this.curSendPhoneNum.equals(Parser.NUM_10086)
                        && !this.curSendPhoneNum.equals(Parser.NUM_10086222))) {
            tipsContent = SEND_MSG_OK2;
        }
        this.popMsg.openWarningMsg(
                TITLE, tipsContent,
                3, true);
    }

    public void requestShowInputDialog(MenuItem item, String title,
            String content, int limit) {
        // Saved before posting so the dialog result, which arrives later on another thread, knows
        // which item to fill.
        inputItem = item;
        Message msg = new Message();
        msg.what = EVENT_ID_SHOW_INPUT_DIALOG;
        Bundle data = new Bundle();
        data.putString(TAG_INPUT_TITLE, title);
        data.putString(TAG_INPUT_CONTENT, content);
        data.putInt(TAG_INPUT_LIMIT, limit);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    private void showInputDialog(String title, String content, int limit) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(title);

        // Set an EditText view to get user input
        final EditText input = new EditText(context);
        alert.setView(input);

        // Null or empty content leaves the field blank.
        if (content != null && content.length() > 0) {
            char[] textArray = content.toCharArray();
            input.setText(textArray, 0, textArray.length);
        }
        // limit is the maximum number of characters accepted in the field.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});

        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Confirm passes the edited text to finishInput; cancel passes false, so the item
                // keeps its old inputValue.
                finishInput(true, input.getText().toString());
            }
        });

        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finishInput(false, null);
            }
        });
        alert.show();
    }

    public void finishInput(boolean isOK, String string) {
        // The text is only stored, not acted on; inputItem stays set, so a later confirm without a
        // new request writes to the same item.
        if (isOK && this.inputItem != null) {
            this.inputItem.inputValue = string;
        }
    }

    /**
     * Depth-first search over tmpItem, its children, then its siblings; the first item with a
     * matching id in that order is returned, or null.
     */
    private MenuItem getItemByID(int id, MenuItem tmpItem) {
        while (tmpItem != null) {
            if (tmpItem.id == id) {
                return tmpItem;
            }
            if (tmpItem.child != null) {
                MenuItem tmp = this.getItemByID(id, tmpItem.child);
                if (tmp != null) {
                    return tmp;
                }
            }
            tmpItem = tmpItem.nextItem;
        }
        return null;
    }

    /**
     * Splices a new favourites node in as the second top-level tab, then fills it from record.
     * mainMenu.child.nextItem must not be null.
     */
    private void generateFavority() {
        // 收藏夹
        MenuItem tmpMenu = this.mainMenu.child.nextItem;
        this.favority = new MenuItem();
        this.favority.name = FAVORITY;
        this.favority.preItem = this.mainMenu.child;
        this.mainMenu.child.nextItem = this.favority;
        this.favority.nextItem = tmpMenu;
        // The favourites tab takes the parent of the tab it now comes before, so it sits at the
        // same level.
        tmpMenu.preItem = this.favority;
        this.favority.parent = tmpMenu.parent;

        int counter = 0;

        // 按记录的ID恢复收藏项
        if (this.record != null && this.record.length > 1) {
            int id;
            MenuItem tmp, tmpMenu1 = null;

            for (int i = 0; i < this.record.length; i++) {
                // IDs of zero or less are skipped, and IDs not found in the tree are dropped
                // without a warning.
                if (this.record[i] > 0) {
                    id = this.record[i];
                    tmp = this.getItemByID(id, this.mainMenu);
                    if (tmp != null) {
                        counter++;
                        tmpMenu1 = new MenuItem();
                        // Favourites hold copies made by clone, so the links set here do not
                        // change the item in the main tree.
                        tmpMenu1.clone(tmp);
                        // 加到最后
                        if (this.favority.child != null) {
                            tmp = this.favority.child;
                            while (tmp.nextItem != null) {
                                tmp = tmp.nextItem;
                            }
                            tmp.nextItem = tmpMenu1;

                            tmpMenu1.preItem = tmp;

                            tmpMenu1.parent = this.favority;
                        } else {
                            this.favority.child = tmpMenu1;

                            tmpMenu1.parent = this.favority;
                        }
                    }
                }
            }
        }

        // 没有收藏时添加提示
        if (counter == 0) {
            MenuItem tmpMenu1 = new MenuItem(MenuItem.ITEM_TYPE_TEXT,
                    NO_FAVORITY);
            this.favority.child = tmpMenu1;
            tmpMenu1.parent = this.favority;
        }
    }

    public void insertFavority(MenuItem item) {
        if (this.favority != null) {
            MenuItem tmpMenu = this.favority.child;
            // An item whose id is already in favourites is ignored, so adding twice does not
            // create a duplicate.
            while (tmpMenu != null) {
                if (tmpMenu.id == item.id) {
                    return;
                }
                tmpMenu = tmpMenu.nextItem;
            }

            tmpMenu = new MenuItem();
            tmpMenu.clone(item);
            // New favourites go to the front. If the only child is the text placeholder, it is
            // replaced rather than linked to.
            if (this.favority.child != null && favority.child.type != MenuItem.ITEM_TYPE_TEXT) {
                MenuItem tmp = this.favority.child;
                this.favority.child = tmpMenu;

                tmpMenu.parent = this.favority;

                tmpMenu.nextItem = tmp;

                tmp.preItem = tmpMenu;
            } else {
                this.favority.child = tmpMenu;

                tmpMenu.parent = this.favority;
            }
            // Saved right away so the file matches the list after each change.
            this.saveFavority();
        }
    }

    public void delSelectedFavority() {
        if (this.favority != null) {
            // Points curMenu at the favourites tab so getSelectedMenuItem resolves the selected
            // row within favourites.
            this.curMenu = this.favority;
            MenuItem tmpMenu = this.getSelectedMenuItem();
            // The text placeholder cannot be deleted, so selecting it does nothing.
            if (tmpMenu != null && tmpMenu.type != MenuItem.ITEM_TYPE_TEXT) {
                // 只有一个子节点
                if (tmpMenu.nextItem == null && tmpMenu.preItem == null) {
                    MenuItem tmpMenu1 = new MenuItem(MenuItem.ITEM_TYPE_TEXT, NO_FAVORITY);
                    this.favority.child = tmpMenu1;

                    tmpMenu1.parent = this.favority;
                } else {
                    // 第一个
                    if (tmpMenu.preItem == null) {
                        this.favority.child = tmpMenu.nextItem;

                        tmpMenu.nextItem.preItem = null;
                    } else {
                        // 最后一个
                        if (tmpMenu.nextItem == null) {
                            tmpMenu.preItem.nextItem = null;

                            // When the last row is removed the selection index steps back one; for
                            // example, deleting row 3 of 3 leaves index 1, the new last row.
                            this.favority.itemIndex--;
                        } else {
                            // 中间一个
                            tmpMenu.preItem.nextItem = tmpMenu.nextItem;
                            tmpMenu.nextItem.preItem = tmpMenu.preItem;
                        }
                    }
                }

                this.saveFavority();
            }
        }
    }

    public void saveFavority() {
        int index = 0;
        // Room for 499 IDs plus the trailing targetType; one more favourite would overflow the
        // buffer.
        int[] tmpRecord = new int[500];

        if (this.favority != null) {
            MenuItem tmpMenu = this.favority.child;
            while (tmpMenu != null) {
                // The placeholder child's id is written too when favourites are empty.
                tmpRecord[index++] = tmpMenu.id;
                tmpMenu = tmpMenu.nextItem;
            }
        }

        // targetType always goes last; generateFavority relies on this when it requires more than
        // one entry.
        tmpRecord[index++] = this.targetType;

        this.record = new int[index];
        System.arraycopy(tmpRecord, 0, this.record, 0, index);
        this.saveRecord(this.record, RMS_NAME);
    }

    public int[] readRecord(String fileName) {
        int[] record = null;

        // Returns null when the file is missing or its length is not a positive multiple of 4.
        byte[] data = Tools
                .readFile(LOCAL_PATH, fileName, false);

        if (data != null) {
            record = byteArrayToIntArray(data);
        }

        return record;
    }

    public void saveRecord(int[] data, String fileName) {
        byte[] cloneData = intArrayToByteArray(data);

        if (cloneData != null) {
            Tools.writeFile(LOCAL_PATH, fileName, cloneData, 0,
                    cloneData.length, true);
        }
    }

    /**
     * Each int takes 4 bytes at offset 4*i, so three ints make 12 bytes; the byte order is the one
     * Tools.int2Byte uses.
     */
    public byte[] intArrayToByteArray(int[] intArray) {
        int offset = 0;
        byte[] data = new byte[intArray.length << 2];

        for (int i = 0; i < intArray.length; i++) {
            Tools.int2Byte(intArray[i], data, offset);
            offset += 4;
        }

        return data;
    }

    public int[] byteArrayToIntArray(byte[] byteArray) {
        int[] intArray = null;

        // Input that is null, shorter than 4 bytes or not a multiple of 4 gives null; for example,
        // 10 bytes gives null and 12 bytes give 3 ints.
        if (byteArray != null && byteArray.length >= 4
                && byteArray.length % 4 == 0) {
            int offset = 0;
            int length = byteArray.length >> 2;
            intArray = new int[length];
            for (int i = 0; i < length; i++) {
                intArray[i] = Tools.byte2Int(byteArray, offset);
                offset += 4;
            }
        }

        return intArray;
    }

    @Override
    public void showVersionUpdateConfirmDialog(String updateTips) {
        popMsg.close();
        popMsg.openAskMsg(TITLE, updateTips);
        // VersionUpdater calls this with its prompt text, and confirming on the left soft key
        // release starts the update.
        popMsg.setSoftKeyListener(new PopMessage.OnSoftKeyListener() {

            @Override
            public boolean onLeftSoftKey(boolean isReleased) {
                if (isReleased) {
                    versionUpdate.doUpdate();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onRightSoftKey(boolean isReleased) {
                return isReleased;
            }

        });
    }

    /**
     * Shows text received from the SMS service. curMenu must not be null. If the results page is
     * already open, the text is added above earlier results.
     */
    public void receive10086Sms(String text) {
        MenuItem tmpMenu;
        if (SEARCH_RESULT.equals(this.curMenu.name)) {
            if (this.curMenu.child != null) {
                // Newest first, with a blank line between: with "A" shown and "B" arriving, the
                // page reads "B", a blank line, then "A".
                this.curMenu.child.name = text + "\n\n"
                        + this.curMenu.child.name;
            }
        } else {
            // Otherwise a results page is built with the text as its only child, and the current
            // menu becomes its parent so going back returns there.
            tmpMenu = new MenuItem();
            tmpMenu.name = SEARCH_RESULT;
            tmpMenu.child = new MenuItem(MenuItem.ITEM_TYPE_TEXT, text);
            tmpMenu.child.parent = tmpMenu;
            tmpMenu.parent = this.curMenu;
            this.curMenu = tmpMenu;
        }
    }
}
