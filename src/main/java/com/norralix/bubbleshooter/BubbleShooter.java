/*
 * Hosts the bubble game and wires up its view, preferences, level data, consent and banner ad.
 * onCreate inflates the layout and sets up system bar handling on newer platforms. It builds a
 * GameView by setting its fields directly and fits a 240 by 320 playfield to the screen. It
 * restores saved options and records, loads level data, adds the view to the layout, then starts a
 * consent update and may load an ad. onPause and onDestroy save preferences through the view, and
 * onDestroy also tears down the ad view and sound players.
 */
package com.norralix.bubbleshooter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.internal.ads.AdUnit;
import com.google.android.gms.internal.consent_sdk.ConsentClient;
import com.google.android.gms.internal.consent_sdk.ConsentUpdateRequest;
import com.google.android.gms.internal.consent_sdk.ConsentInformation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

import app.bubbles.game.Cell;
import app.bubbles.game.GameCallback;
import app.bubbles.game.GameRenderer;
import app.bubbles.game.GameView;
import app.bubbles.game.LevelSet;
import app.bubbles.game.SoundPlayer;

import ads.AdRequest;
import ads.AdRequestBuilder;
import ads.AdSize;

import consent.ConsentRequestParameters;

import display.WindowUtils;

import insets.WindowInsetsHelperApi26;
import insets.WindowInsetsHelperApi30;
import insets.WindowInsetsHelperApi35;
import insets.WindowInsetsControllerCompat;

import viewcompat.ViewControllerCompat;

import compat.EdgeToEdgeHelper;

public class BubbleShooter extends Activity {

    public static final int STATE_NONE = 0;
    /**
     * Created and fully set up in onCreate; onResume, onPause and onDestroy use it without a null
     * check, so they rely on onCreate having run first.
     */
    public GameView gameView;
    public ConsentInformation consentInfo;
    /**
     * Stays null until loadAd finds the screen large enough; both loadAd and onDestroy test it for
     * null before use.
     */
    public AdView adView = null;

    /**
     * Creates the banner at most once, adds it to the same layout that holds the game view, and
     * then requests an ad each time it is called while a banner exists.
     */
    public final void loadAd() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // Sizes are raw pixels, not dp: a 1080x1920 screen passes, while a 240x320 screen never
        // gets a banner and the method does nothing.
        if (widthPixels >= 320 && heightPixels >= 370 && adView == null) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            AdUnit adUnit = adView.adUnit;
            // The unit id may be assigned only once; if a freshly built view already has one, the
            // failure handler is invoked and no request is made.
            if (adUnit.id == null) {
                adUnit.id = "YOUR_AD_UNIT_ID";
                LinearLayout linearLayout = findViewById(R.id.linearLayout);
                linearLayout.addView(adView);
            } else {
                androidx.fragment.app.FailureHandler.throwIllegalState("The ad unit ID can only be set once on AdView.");
                return;
            }
        }

        // Also reached on later calls when the banner already exists, so repeated calls issue a
        // new request on the same view.
        if (adView != null) {
            AdRequestBuilder builder = new AdRequestBuilder(1);
            adView.loadAd(new AdRequest(builder));
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        LinearLayout linearLayout = findViewById(R.id.linearLayout);

        // All system bar setup is gated on API 35 or newer, so on older devices the window keeps
        // its default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            WindowUtils.prepareWindow(window);
            ViewControllerCompat controller = new ViewControllerCompat();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(decorView);
                insetsController.view = decorView;
                controller.impl = insetsController;
            } else {
                controller.impl = new ViewControllerCompat(decorView);
            }
            // The helper is picked by API level, most recent first; with the outer check, the API
            // 35 helper is the one built here.
            EdgeToEdgeHelper windowInsetsHelper = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ? new WindowInsetsHelperApi35(window, controller, 1) :
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? new WindowInsetsHelperApi30(window, controller, 1) :
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? new WindowInsetsHelperApi26(window, controller, 0) : new WindowInsetsHelperApi30(window, controller, 0);
            // Bars are configured before their behavior is applied, on the same window and
            // controller.
            windowInsetsHelper.configureSystemBars();
            windowInsetsHelper.applySystemBarBehavior();
        }

        // Initial state of the game view
        gameView = new GameView(this);
        gameView.running = false;
        gameView.movingBubbles = new ArrayList<>();
        gameView.stuckBubbles = new ArrayList<>();
        gameView.availableColors = new ArrayList<>();
        gameView.matchQueue = new ArrayList<>();
        gameView.touchX = -1;
        gameView.touchY = -1;
        gameView.touchState = 0;
        gameView.bubblesBitmap = null;
        gameView.bubbleTextures = null;
        gameView.arrowBitmap = null;
        gameView.borderBitmap = null;
        gameView.backgroundBitmap = null;
        gameView.fontBitmap = null;
        gameView.menuBitmap = null;
        gameView.buttonsBitmap = null;
        gameView.panelBitmap = null;
        gameView.logoBitmap = null;
        gameView.iconsBitmap = null;
        gameView.arrowTexture = null;
        gameView.borderTexture = null;
        gameView.backgroundTextures = null;
        gameView.fontTexture = null;
        gameView.menuTextures = null;
        gameView.buttonsTexture = null;
        gameView.panelTexture = null;
        gameView.logoTexture = null;
        gameView.iconTextures = null;
        gameView.effectsTexture = null;
        gameView.glContext = null;
        gameView.originY = 0;
        gameView.scrollOffset = 0;
        // Twelve rows of eight columns; every slot is filled with a Cell further down, after the
        // level data is read.
        gameView.cells = new Cell[12][8];
        gameView.random = new Random();
        gameView.savedLevel = 1;
        gameView.score = 0;
        gameView.bubblesShot = 0;
        gameView.maxLevel = 0;
        gameView.maxScore = 0;
        gameView.state = 0;
        gameView.shotCount = 0;
        gameView.dropCount = 0;
        gameView.currentColor = 1;
        gameView.nextColor = 0;
        // Replaced by values from shared preferences when those are available.
        gameView.optionStates = new int[]{0, 0, 0};
        // Seven slots, each filled with a SoundPlayer whose media player starts out null.
        gameView.soundEffects = new SoundPlayer[7];
        gameView.paused = false;
        gameView.shotX = 0;
        gameView.shotY = 0;
        gameView.shotDX = 0;
        gameView.shotDY = 0;
        gameView.digitBuffer = new int[20];
        gameView.flying = false;
        gameView.gameOver = false;
        gameView.aimAngle = 90;
        gameView.timer = 0;
        gameView.animFrame = 0;
        gameView.dropTimer = 0;
        gameView.comboCount = 0;
        gameView.levelComplete = false;
        gameView.showMenu = false;
        gameView.menuSelection = 0;
        gameView.fallSpeed = 0;
        gameView.bonus = 0;
        gameView.rowsAdded = 0;
        gameView.ceilingRow = 0;
        gameView.idleTicks = 0;
        gameView.pressedButton = 0;
        gameView.touchDown = false;
        gameView.dragX = 0;
        gameView.dragY = 0;
        gameView.dragTime = 0;
        gameView.active = false;
        gameView.scale = 1.0F;
        gameView.speed = 10;
        // Four vertices of x, y, z spanning the full -1 to 1 square, copied into a direct buffer
        // below.
        gameView.vertexCoords = new float[]{-1.0F, -1.0F, 0.0F, -1.0F, 1.0F, 0.0F, 1.0F, -1.0F, 0.0F, 1.0F, 1.0F, 0.0F};
        // Four u, v pairs matching the vertices, with v flipped so that the image's top row maps
        // to the top of the quad.
        gameView.texCoordReset = new float[]{0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F};
        // Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil. GLSurfaceView
        // needs the config chooser before setRenderer and the render mode after it.
        gameView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        gameView.setRenderer(new GameRenderer(gameView));
        gameView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        // Scale the 240x320 playfield to the screen
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        gameView.metrics = displayMetrics;
        // Uses the smaller of the two axis scales so the whole playfield fits. For 1080x1920,
        // scaleX is 4.5 and scaleY is 6.0, so the scale is 4.5; for 1080x1200, scaleY is 3.75 and
        // wins.
        float scaleX = gameView.scale = displayMetrics.widthPixels / 240.0F;
        int heightPixels = displayMetrics.heightPixels;
        float scaleY = heightPixels / 320.0F;
        if (scaleY < scaleX) {
            gameView.scale = scaleY;
        }
        gameView.screenWidth = 240;
        // The logical height is capped at 320, or at the pixel height when that is smaller.
        gameView.screenHeight = Math.min(320, heightPixels);
        // Centers the scaled field horizontally. For 1080x1200 at scale 3.75 the field is 900
        // pixels wide, so originX is (1080 - 900) / 2 = 90.
        gameView.originX = (displayMetrics.widthPixels - (int) (gameView.scale * 240.0F)) / 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // On API 35 the field is shifted down by the platform's status bar height; if the
            // dimension is not found, the shift stays 0.
            int identifier = gameView.getResources().getIdentifier("status_bar_height", "dimen", "android");
            gameView.originY = identifier > 0 ? gameView.getResources().getDimensionPixelSize(identifier) : 0;
        }

        // Restores the three options and the best level and score; keys missing from the store
        // default to 0.
        SharedPreferences sharedPreferences = gameView.getContext().getSharedPreferences("com.norralix.bubbleshooter", MODE_PRIVATE);
        if (sharedPreferences != null) {
            gameView.optionStates = new int[3];
            gameView.optionStates[0] = sharedPreferences.getInt("option0", 0);
            gameView.optionStates[1] = sharedPreferences.getInt("option1", 0);
            gameView.optionStates[2] = sharedPreferences.getInt("option2", 0);
            gameView.maxLevel = sharedPreferences.getInt("maxLevel", 0);
            gameView.maxScore = sharedPreferences.getInt("maxScore", 0);
        }
        try {
            // The buffer is sized from available() and filled by a single read. If an IOException
            // is thrown, levelSet is left unassigned and startup continues.
            InputStream stream = gameView.getContext().getResources().openRawResource(R.raw.levels);
            byte[] data = new byte[stream.available()];
            stream.read(data);
            stream.close();
            gameView.levelSet = new LevelSet(data);
        } catch (IOException e) {
        }
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 8; col++) {
                gameView.cells[row][col] = new Cell();
            }
        }
        try {
            for (int i = 0; i < 7; i++) {
                SoundPlayer sound = new SoundPlayer();
                sound.mediaPlayer = null;
                gameView.soundEffects[i] = sound;
            }
        } catch (Exception e) {
        }

        // Direct buffers in native byte order, 4 bytes per float, so OpenGL can read the
        // coordinates in place.
        ByteBuffer vertexBytes = ByteBuffer.allocateDirect(gameView.vertexCoords.length * 4);
        vertexBytes.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = vertexBytes.asFloatBuffer();
        gameView.vertexBuffer = vertexBuffer;
        vertexBuffer.put(gameView.vertexCoords);
        // put advances the position to the end, so it is rewound to 0 so that readers start at the
        // first coordinate.
        vertexBuffer.position(0);
        ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(gameView.texCoordReset.length * 4);
        texCoordBytes.order(ByteOrder.nativeOrder());
        FloatBuffer texCoordBuffer = texCoordBytes.asFloatBuffer();
        gameView.texCoordBuffer = texCoordBuffer;
        texCoordBuffer.put(gameView.texCoordReset);
        texCoordBuffer.position(0);
        gameView.setFocusable(true);
        // The running flags are set only after every buffer and asset slot above is in place.
        gameView.active = true;
        gameView.running = true;

        linearLayout.addView(gameView);
        ConsentRequestParameters consentParameters = new ConsentRequestParameters(11);
        // Records the consent information in consentInfo for the ad check below.
        ConsentInformation info = ConsentClient.getInstance(this).informationHolder.get();
        this.consentInfo = info;
        GameCallback gameCallback = new GameCallback(this);
        androidx.fragment.app.FailureHandler failureListener = new androidx.fragment.app.FailureHandler();

        // The in-progress flag is set under the information's own lock before the request is
        // queued.
        synchronized (info.lock) {
            info.requestInProgress = true;
        }
        // Logs the request time with the consent information.
        info.requestLog.requestTimes.get().add(System.currentTimeMillis());
        ConsentClient consentClient = info.client;
        // The update runs on the client's executor; its outcome goes to gameCallback on success or
        // to the failure handler otherwise.
        consentClient.executor.execute(new ConsentUpdateRequest(consentClient, this, consentParameters, gameCallback, failureListener));
        // Whether an ad loads here depends only on consentInfo.canRequestAds() at this moment. The
        // request above is handed to an executor and may still be running.
        if (consentInfo.canRequestAds()) {
            loadAd();
        }
    }

    @Override
    public final void onDestroy() {
        try {
            // Any exception from destroying the banner is swallowed so the game state below is
            // still saved.
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
        }
        // Stops the game loop flags before saving, so the saved values are not changed by another
        // frame.
        gameView.running = false;
        gameView.active = false;
        gameView.savePrefs();
        gameView.bubblesBitmap = null;
        gameView.arrowBitmap = null;
        gameView.backgroundBitmap = null;
        gameView.borderBitmap = null;
        gameView.buttonsBitmap = null;
        gameView.menuBitmap = null;
        gameView.panelBitmap = null;
        gameView.logoBitmap = null;
        gameView.iconsBitmap = null;
        gameView.fontBitmap = null;
        // Each sound's media player is released and cleared, then its slot is emptied. An
        // exception from one player is caught so the remaining slots are still visited.
        SoundPlayer[] sounds = gameView.soundEffects;
        try {
            for (int i = 0; i < 8; i++) {
                SoundPlayer sound = sounds[i];
                if (sound != null) {
                    try {
                        MediaPlayer player = sound.mediaPlayer;
                        if (player != null) {
                            player.release();
                            sound.mediaPlayer = null;
                        }
                    } catch (Exception e) {
                    }
                    sounds[i] = null;
                }
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Forwards the resume to the view so its GL thread restarts along with the activity.
        gameView.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Preferences are saved before the view pauses its GL thread, so progress is stored even
        // if the process is later killed while in the background.
        gameView.savePrefs();
        gameView.onPause();
    }
}
