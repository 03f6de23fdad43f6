/*
 * Plays the game end to end under Robolectric through Host, which builds the activity, runs frames
 * and taps at playfield coordinates. The tests then read GameView's public fields. The helpers
 * stack: atMenu passes the splash, playLevel1 goes on through the level select into level 1,
 * anchoredBoard empties that board but for one cell, and shoot fires the queued bubble and waits
 * until it rests. The states read are 1 splash, 3 menu, 4 play, 6 scores, 9 options, 11 pause, 12
 * quit prompt, 13 result and 14 level select. Records and options are kept in the shared
 * preferences named com.norralix.bubbleshooter.
 */
package app.bubbles.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.LinearLayout;

import app.bubbles.host.Host;

import com.google.android.gms.ads.AdView;
import com.norralix.bubbleshooter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BubbleShooterTest {
    /**
     * This is the first of seven consecutive raw resource ids: sound i plays SOUNDS + i, which
     * eachSoundPlaysItsRawResourceOnePlayerAtATime checks for sounds 0 and 6.
     */
    static final int SOUNDS = 0x7f09000c;
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerSounds() {
        // ShadowMediaPlayer needs media info for every data source a player is given, so each of
        // the seven sounds is registered under its android.resource URI as 100 ms long with no
        // preparation delay.
        for (int i = 0; i < 7; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + (SOUNDS + i)), new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }

    // Skips the splash with a tap.
    static Host atMenu() {
        Host h = new Host();
        // After one frame the view is in the splash, state 1, and the tap ends it at once instead
        // of waiting the more than 60 frames that splashOpensTheMenuAndStartsTheMusic counts.
        h.frames(1);
        h.tap(100, 100);
        return h;
    }

    // Opens the level select from the menu and starts level 1.
    static Host playLevel1() {
        Host h = atMenu();
        // (120, 90) is the menu's level-select button, and with no record stored (60, 53) starts
        // level 1.
        h.tap(120, 90);
        h.tap(60, 53);
        h.frames(1);
        return h;
    }

    // Level 1 with its board emptied but for one bubble at (0, 0), so that it isn't won.
    static Host anchoredBoard() {
        Host h = playLevel1();
        clearBoard(h.view);
        put(h.view, 0, 0, 1);
        return h;
    }

    static void clearBoard(GameView view) {
        // Colour -1 is the value a level's 0xFF byte gives, so a cleared cell matches one that was
        // loaded empty; the position fields are left as they are.
        for (Cell[] row : view.cells) {
            for (Cell cell : row) {
                cell.occupied = false;
                cell.marked = false;
                cell.color = -1;
            }
        }
    }

    static void put(GameView view, int row, int col, int color) {
        // The index is cells[row][col], with row 0-11 and col 0-7.
        Cell cell = view.cells[row][col];
        cell.occupied = true;
        cell.marked = true;
        cell.color = color;
    }

    // Gives the queued bubble a colour, shoots it at (x, y) and lets it fly until it rests.
    static void shoot(Host h, int color, int x, int y) {
        ((Bubble) h.view.movingBubbles.get(0)).color = color;
        // The tap fires movingBubbles index 0, the bubble just recoloured; index 1 is the preview.
        h.tap(x, y);
        // The loop is capped at 40 frames so that a shot which never rests can't hang the test. At
        // the 21 units a frame that shotFlies measures, 40 frames cover 840 units, more than twice
        // the 320-unit playfield height.
        for (int i = 0; i < 40 && h.view.flying; i++) {
            h.frames(1);
        }
    }

    MediaPlayer player(Host h, int index) {
        // mediaPlayer is null for a sound that has no player, as the tests check with music
        // switched off and with a sound never played.
        return h.view.soundEffects[index].mediaPlayer;
    }

    @Test
    public void startBuildsTheGameViewInTheLayout() {
        Host h = new Host();
        LinearLayout layout = h.activity.findViewById(R.id.linearLayout);
        GameView view = h.view;
        assertSame(view, layout.getChildAt(0));
        Window window = h.activity.getWindow();
        // The window is laid out edge to edge with a transparent status bar, so the playfield's
        // originY is moved down by the status-bar height.
        assertFalse(window.decorFitsSystemWindows());
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertEquals(WindowInsetsController.BEHAVIOR_DEFAULT, window.getInsetsController().getSystemBarsBehavior());
        Resources res = h.activity.getResources();
        assertEquals(res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android")), view.originY);
        assertEquals(12, view.cells.length);
        assertNotNull(view.cells[11][7]);
        assertNotNull(view.movingBubbles);
        assertNotNull(view.stuckBubbles);
        assertNotNull(view.availableColors);
        assertNotNull(view.matchQueue);
        assertEquals(7, view.soundEffects.length);
        assertNotNull(view.soundEffects[6]);
        assertEquals(1, view.savedLevel);
        // LevelSet keeps only whole 96-byte blocks, so 20 levels mean res/raw/levels holds 1920 to
        // 2015 bytes.
        assertEquals(20, view.levelSet.levels.size());
        assertEquals(12, view.levelSet.levels.get(19).length);
        assertEquals(8, view.levelSet.levels.get(19)[11].length);
    }

    @Test
    public void surfaceLoadsTheSheetsAndFitsThePlayfield() {
        Host h = new Host();
        GameView view = h.view;
        assertArrayEquals(new int[]{24, 24}, view.bubbleSizes[0]);
        assertArrayEquals(new int[]{22, 1}, view.bubbleSizes[13]);
        assertArrayEquals(new int[]{120, 30}, view.uiSizes[6]);
        assertArrayEquals(new int[]{20, 40}, view.pageButtonSizes[2]);
        assertArrayEquals(new int[]{240, 320}, view.splashSizes[0]);
        assertArrayEquals(new int[]{100, 20}, view.menuSizes[1]);
        assertEquals(1, view.titleTextures.length);
        assertEquals(5, view.menuTextures.length);
        assertEquals(6, view.levelNumberTextures.length);
        assertNotEquals(0, view.levelNumberTextures[5]);
        // Worked fit: a 480 x 900 view gives scale min(2, 2.8125) = 2 and originX 0, while a 720 x
        // 800 view gives scale 2.5 and originX (720 - 600) / 2 = 60.
        assertEquals(Math.min(view.getWidth() / 240f, view.getHeight() / 320f), view.scale, 0.001);
        assertEquals((view.getWidth() - (int) (240 * view.scale)) / 2, view.originX);
        // Row 10 is the loss row, which loseOnce makes a shot stick in.
        assertEquals(10, view.lossRow);
        // Before any level has started, showDialog and gameDone are both set.
        assertTrue(view.showDialog && view.gameDone);
    }

    @Test
    public void splashOpensTheMenuAndStartsTheMusic() {
        Host h = new Host();
        h.frames(1);
        assertEquals(1, h.view.state);
        // The splash holds past 60 frames and gives way to the menu by frame 62, so tests that
        // don't tap wait with frames(62).
        h.frames(59);
        assertEquals(1, h.view.state);
        h.frames(2);
        assertEquals(3, h.view.state);
        // Sound 6 is the music, and it loops.
        assertTrue(player(h, 6).isLooping());
        assertTrue(player(h, 6).isPlaying());

        assertEquals(3, atMenu().view.state);
    }

    @Test
    public void mainMenuOpensEachScreenAndBackReturns() {
        Host h = atMenu();
        // Each entry is a tap x, a tap y and the state that tap opens: options 9, scores 6, 8, 10
        // and the quit prompt 12.
        int[][] buttons = {{120, 135, 9}, {120, 180, 6}, {120, 225, 8}, {210, 303, 10}, {30, 303, 12}};
        for (int[] button : buttons) {
            h.tap(button[0], button[1]);
            assertEquals(button[2], h.view.state);
            h.frames(1);
            // Every screen closes with its back button at (30, 303), except the quit prompt, whose
            // (120, 229) declines.
            h.tap(button[2] == 12 ? 120 : 30, button[2] == 12 ? 229 : 303);
            assertEquals(3, h.view.state);
        }
        // The select opens on the level after maxLevel: 16 gives level 17, which is on page 1.
        h.view.maxLevel = 16;
        h.tap(120, 90);
        assertEquals(14, h.view.state);
        assertEquals(17, h.view.currentLevel);
        assertEquals(1, h.view.pageIndex);
    }

    @Test
    public void levelSelectPagesAndStartsOnlyOpenLevels() {
        Host h = atMenu();
        h.tap(120, 90);
        h.frames(1);
        // (225, 160) pages forward and (15, 160) pages back; there are two pages, so a second
        // forward tap stays on page 1.
        h.tap(225, 160);
        assertEquals(1, h.view.pageIndex);
        h.tap(225, 160);
        assertEquals(1, h.view.pageIndex);
        h.tap(15, 160);
        assertEquals(0, h.view.pageIndex);
        // The button beside level 1 is locked while no record is stored, so the select stays open.
        h.tap(120, 53);
        assertEquals(14, h.view.state);
        h.tap(60, 53);
        assertEquals(4, h.view.state);
        assertTrue(h.view.playing);
        assertEquals(1, h.view.currentLevel);
        byte[][] level = h.view.levelSet.levels.get(0);
        // Level 1's cells come straight from levels.get(0): cell (0, 3) takes its byte as its
        // colour, and row 6, column 3 is empty.
        assertEquals(level[0][3], h.view.cells[0][3].color);
        assertTrue(h.view.cells[0][3].occupied);
        assertFalse(h.view.cells[6][3].occupied);
    }

    @Test
    public void levelSelectIgnoresTheButtonPastTheLastLevel() {
        // A record of 20 opens the select on page 1, where (120, 106) is level 20 and the button
        // at (180, 106) has no level.
        context.getSharedPreferences("com.norralix.bubbleshooter", 0).edit().putInt("maxLevel", 20).commit();
        Host h = atMenu();
        h.tap(120, 90);
        h.frames(1);
        assertEquals(1, h.view.pageIndex);
        h.tap(180, 106);
        assertEquals(14, h.view.state);
        assertEquals(1, h.view.pageIndex);
    }

    @Test
    public void tapAboveTheLauncherAimsAndFires() {
        Host h = playLevel1();
        GameView view = h.view;
        // A tap this low does not fire.
        h.tap(120, 290);
        assertFalse(view.flying);
        Bubble queued = (Bubble) view.movingBubbles.get(0);
        Bubble preview = (Bubble) view.movingBubbles.get(1);
        h.tap(60, 208);
        // aimAngle comes out as 135 for a tap up and to the left of the launcher, which is at x
        // 120.
        assertEquals(135, view.aimAngle);
        assertTrue(view.flying);
        // Firing makes the queued bubble the shooter, moves the preview to the launcher's centerY
        // as the new queued bubble and appends a new preview, so movingBubbles keeps two entries.
        assertSame(queued, view.shooter);
        assertSame(preview, view.movingBubbles.get(0));
        assertEquals(view.centerY, preview.centerY);
        assertEquals(2, view.movingBubbles.size());
        int next = ((Bubble) view.movingBubbles.get(1)).color;
        boolean onBoard = false;
        // The new preview's colour must match one entry of availableColors.
        for (Object color : view.availableColors) {
            onBoard |= ((Bubble) color).color == next;
        }
        assertTrue(onBoard);
    }

    @Test
    public void shotFliesStepsAndSticksBelowTheBubbleItTouches() {
        Host h = playLevel1();
        GameView view = h.view;
        clearBoard(view);
        put(view, 0, 4, 1);
        ((Bubble) view.movingBubbles.get(0)).color = 2;
        h.tap(120, 100);
        h.frames(1);
        // Going straight up, one frame moves the shot 21 units with centerX kept at 120, and y is
        // centerY less the 12-unit radius.
        assertEquals(view.centerY - 21, view.shooter.centerY);
        assertEquals(120, view.shooter.centerX);
        assertEquals(view.shooter.centerY - 12, view.shooter.y);
        // shoot's frame loop lets the shot fired above finish, and it rests at (1, 4), under (0,
        // 4).
        shoot(h, 2, 120, 100);
        assertFalse(view.flying);
        assertTrue(view.cells[1][4].occupied);
        assertEquals(2, view.cells[1][4].color);

        // Aimed up and to the right at (180, 50), the shot rests in row 0 at column 6.
        shoot(h, 3, 180, 50);
        assertTrue(view.cells[0][6].occupied);
        assertEquals(3, view.cells[0][6].color);
    }

    @Test
    public void threeJoinedPopAndHangingBubblesDrop() {
        Host h = anchoredBoard();
        GameView view = h.view;
        put(view, 0, 4, 2);
        put(view, 0, 5, 2);
        put(view, 1, 6, 3);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The colour-2 shot sticks at (1, 4) and joins (0, 4) and (0, 5). The three pop for a
        // score of 15, and (1, 6), of colour 3, falls for a fallBonus of 5.
        shoot(h, 2, 120, 100);
        assertEquals(15, view.score);
        assertEquals(5, view.fallBonus);
        // Popping and falling bubbles first take colour + 14, so 2 becomes 16 and 3 becomes 17,
        // and (0, 5) is locked; the pop sound (5) plays and the device vibrates.
        assertEquals(2 + 14, view.cells[1][4].color);
        assertEquals(1, view.cells[0][5].locked);
        assertEquals(3 + 14, view.cells[1][6].color);
        assertTrue(player(h, 5).isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());
        // Removal is delayed: (0, 4) is still occupied after 25 frames and gone after 35, with the
        // falling cells. The anchor at (0, 0) keeps the level in play, in state 4.
        h.frames(25);
        assertTrue(view.cells[0][4].occupied);
        h.frames(10);
        assertFalse(view.cells[0][4].occupied);
        assertFalse(view.cells[1][4].occupied);
        assertFalse(view.cells[1][6].occupied);
        assertTrue(view.cells[0][0].occupied);
        assertEquals(4, view.state);
    }

    @Test
    public void aGroupOfTwoStaysOnTheBoard() {
        Host h = anchoredBoard();
        GameView view = h.view;
        put(view, 0, 4, 2);
        // Two of a colour are fewer than the three needed, so both stay, the score stays 0 and
        // nothing enters stuckBubbles.
        shoot(h, 2, 120, 100);
        h.frames(40);
        assertEquals(0, view.score);
        assertEquals(2, view.cells[0][4].color);
        assertEquals(2, view.cells[1][4].color);
        assertTrue(view.stuckBubbles.isEmpty());
    }

    @Test
    public void shotsBounceOffEachWall() {
        Host h = anchoredBoard();
        GameView view = h.view;
        // Each entry is a tap x, a tap y, the launchPhase reached at the wall and the sign of the
        // next x step. A left shot reaches phase 2 with cursorX under 37 and then moves right; a
        // right shot reaches phase 1 at 203 or more and then moves left.
        for (int[] aim : new int[][]{{30, 230, 2, 1}, {210, 230, 1, -1}}) {
            h.tap(aim[0], aim[1]);
            int phase = view.launchPhase;
            // Frames run until launchPhase leaves the value it had at the tap, up to 20 frames.
            for (int i = 0; i < 20 && view.launchPhase == phase; i++) {
                h.frames(1);
            }
            assertEquals(aim[2], view.launchPhase);
            assertTrue(aim[3] > 0 ? view.cursorX < 37 : view.cursorX >= 203);
            int wallX = view.shooter.centerX;
            h.frames(1);
            assertEquals(aim[3], Integer.signum(view.shooter.centerX - wallX));
            // shoot's frame loop lets this shot land before the next aim.
            shoot(h, 1, 120, 100);
        }
    }

    @Test
    public void clearingTheBoardWinsAndTheLastLevelWrapsToTheFirst() {
        Host h = atMenu();
        // A record of 19 opens the select on level 20, which (120, 106) starts.
        h.view.maxLevel = 19;
        h.tap(120, 90);
        h.tap(120, 106);
        h.frames(1);
        GameView view = h.view;
        assertEquals(20, view.currentLevel);
        clearBoard(view);
        put(view, 0, 4, 2);
        put(view, 0, 5, 2);
        // Three of colour 2 pop and empty the board, which shows the result screen (13) with
        // resultKind 2. maxLevel becomes 20, maxScore takes the level's 15, and sound 1 plays.
        shoot(h, 2, 120, 100);
        h.frames(35);
        assertEquals(13, view.state);
        assertEquals(2, view.resultKind);
        assertEquals(20, view.maxLevel);
        assertEquals(15, view.maxScore);
        assertTrue(player(h, 1).isPlaying());
        // After 140 frames play goes on with the next level, which wraps from 20 to 1.
        h.frames(140);
        assertEquals(4, view.state);
        assertEquals(1, view.currentLevel);
        assertTrue(view.cells[0][0].occupied);
        view.loadLevel(20);
        assertTrue(view.cells[0][0].occupied);
    }

    // A column of bubbles down to row 9, so a shot straight up sticks at row 10.
    static void loseOnce(Host h) {
        clearBoard(h.view);
        for (int row = 0; row < 10; row++) {
            put(h.view, row, 4, 1);
        }
        // With rows 0-9 filled in column 4, row 10, the loss row, is the first free slot for a
        // shot straight up, and colour 2 matches none of the column.
        shoot(h, 2, 120, 100);
        h.frames(1);
    }

    @Test
    public void stickingAtTheBottomRowLosesAndReplays() {
        Host h = playLevel1();
        loseOnce(h);
        // A loss shows the result screen with resultKind 1 and sound 2. After 140 frames the same
        // level restarts with its board reloaded from the level data.
        assertEquals(13, h.view.state);
        assertEquals(1, h.view.resultKind);
        assertTrue(player(h, 2).isPlaying());
        h.frames(140);
        assertEquals(4, h.view.state);
        assertEquals(1, h.view.currentLevel);
        assertEquals(h.view.levelSet.levels.get(0)[0][0], h.view.cells[0][0].color);
    }

    @Test
    public void thirdLossReturnsToTheLevelSelect() {
        Host h = playLevel1();
        // Each loss adds one to lossCount. The third sends play back to the level select (14),
        // with lossCount reset to 0 and playing cleared.
        for (int loss = 1; loss <= 3; loss++) {
            loseOnce(h);
            assertEquals(loss, h.view.lossCount);
            h.frames(140);
        }
        assertEquals(14, h.view.state);
        assertEquals(0, h.view.lossCount);
        assertFalse(h.view.playing);
    }

    @Test
    public void pauseMenuResumesOpensOptionsAndQuits() {
        Host h = playLevel1();
        GameView view = h.view;
        int color = view.cells[0][0].color;
        // (226, 306) is the pause button during play, and the pause menu (11) resumes at (120,
        // 135) with the board kept.
        h.tap(226, 306);
        assertEquals(11, view.state);
        h.frames(1);
        h.tap(120, 135);
        assertEquals(4, view.state);
        assertEquals(color, view.cells[0][0].color);
        h.tap(226, 306);
        h.tap(120, 185);
        assertEquals(9, view.state);
        // Options opened from the pause menu go back to the pause menu, not to the main menu.
        h.tap(30, 303);
        assertEquals(11, view.state);
        h.tap(120, 235);
        assertEquals(12, view.state);
        h.frames(1);
        // Quitting from the pause menu ends the level and returns to the main menu (3) with the
        // music looping. The activity keeps running, unlike after a quit from the main menu.
        h.tap(120, 177);
        assertEquals(3, view.state);
        assertFalse(view.playing);
        assertFalse(h.activity.isFinishing());
        assertTrue(player(h, 6).isLooping());
    }

    @Test
    public void optionsToggleMusicSoundAndVibration() {
        Host h = new Host();
        h.frames(62);
        h.tap(120, 135);
        h.frames(1);
        MediaPlayer music = player(h, 6);
        // The toggles at y 111, 167 and 223 set optionStates 0 (music), 1 (sound effects) and 2
        // (vibration), with 1 meaning off. Turning music off ends its player and drops it, and
        // turning it on starts a new one.
        h.tap(90, 111);
        assertEquals(1, h.view.optionStates[0]);
        assertNull(player(h, 6));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        h.tap(90, 111);
        assertEquals(0, h.view.optionStates[0]);
        assertTrue(player(h, 6).isPlaying());
        h.tap(90, 167);
        assertEquals(1, h.view.optionStates[1]);
        h.tap(90, 223);
        assertEquals(1, h.view.optionStates[2]);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        // Turning vibration back on vibrates once for 150 ms.
        h.tap(90, 223);
        assertEquals(0, h.view.optionStates[2]);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void effectsOffPlaysNoSound() {
        Host h = atMenu();
        h.tap(120, 135);
        // With effects off, firing a shot starts no new click player and never creates sound 3.
        h.tap(90, 167);
        MediaPlayer last = player(h, 0);
        h.tap(30, 303);
        h.tap(120, 90);
        h.tap(60, 53);
        h.tap(120, 100);
        assertTrue(h.view.flying);
        assertSame(last, player(h, 0));
        assertNull(player(h, 3));
    }

    @Test
    public void scoresShowTheRecordsReadAtStart() {
        // The records stored before start are what the scores screen (6) shows.
        context.getSharedPreferences("com.norralix.bubbleshooter", 0).edit().putInt("maxLevel", 7).putInt("maxScore", 1234).commit();
        Host h = atMenu();
        h.tap(120, 180);
        h.frames(1);
        assertEquals(6, h.view.state);
        assertEquals(7, h.view.maxLevel);
        assertEquals(1234, h.view.maxScore);
    }

    @Test
    public void quitFromTheMenuFinishesAfterYes() {
        Host h = new Host();
        h.frames(62);
        // In the quit prompt, (120, 229) declines and (120, 177) confirms, which finishes the
        // activity and ends the music's player.
        h.tap(30, 303);
        assertEquals(12, h.view.state);
        h.tap(120, 229);
        assertEquals(3, h.view.state);
        h.tap(30, 303);
        MediaPlayer music = player(h, 6);
        h.tap(120, 177);
        assertTrue(h.activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void optionsAndRecordsPersistAcrossStarts() {
        Host h = atMenu();
        h.tap(120, 135);
        h.tap(90, 111);
        h.tap(90, 223);
        h.view.maxLevel = 3;
        h.view.maxScore = 420;
        // Pausing writes the options and records, giving option0 1 (music off) and maxScore 420.
        // maxLevel 4, set after the pause, is still written by the stop and destroy.
        h.controller.pause();
        SharedPreferences prefs = context.getSharedPreferences("com.norralix.bubbleshooter", 0);
        assertEquals(1, prefs.getInt("option0", 0));
        assertEquals(420, prefs.getInt("maxScore", 0));
        h.view.maxLevel = 4;
        h.controller.stop().destroy();
        assertEquals(4, prefs.getInt("maxLevel", 0));

        // A new activity reads the same preferences back: music off, effects on, vibration off.
        GameView view = new Host().view;
        assertArrayEquals(new int[]{1, 0, 1}, view.optionStates);
        assertEquals(4, view.maxLevel);
        assertEquals(420, view.maxScore);
    }

    @Test
    public void eachSoundPlaysItsRawResourceOnePlayerAtATime() {
        Host h = new Host();
        h.frames(62);
        // Music plays SOUNDS + 6 and the click plays SOUNDS + 0 without looping. A second click
        // ends the first click's player and plays a new one, so each sound has one player at a
        // time.
        assertEquals(SOUNDS + 6, shadowOf(player(h, 6)).getSourceResId());
        h.tap(120, 135);
        MediaPlayer click = player(h, 0);
        assertEquals(SOUNDS, shadowOf(click).getSourceResId());
        assertFalse(click.isLooping());
        h.tap(30, 303);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(click).getState());
        assertTrue(player(h, 0).isPlaying());
    }

    @Test
    public void consentAddsOneBannerUnderTheGameView() {
        Host h = new Host();
        // One frame idles the main looper, which runs the consent update posted to it, and its
        // success adds the banner as the layout's second child.
        h.frames(1);
        LinearLayout layout = h.activity.findViewById(R.id.linearLayout);
        assertEquals(2, layout.getChildCount());
        AdView banner = (AdView) layout.getChildAt(1);
        assertSame(h.activity.adView, banner);
        // The banner measures AdSize.BANNER's 50 dp at the test display's density, and the game
        // view gets the rest of the layout's height.
        assertEquals(50, banner.getHeight());
        assertNotNull(banner.request);
        assertEquals(layout.getHeight() - 50, h.view.getHeight());
        // A second loadAd adds no second banner.
        h.activity.loadAd();
        assertEquals(2, layout.getChildCount());
        // Destroying the activity destroys the banner.
        h.destroy();
        assertTrue(banner.destroyed);
    }
}
