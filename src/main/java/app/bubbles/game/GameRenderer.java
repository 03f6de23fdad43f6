/*
 * Runs the game's frame loop on the GL thread and sets up the GL surface, keeping all game state
 * in the shared GameView. onDrawFrame clears the buffers, advances a state machine keyed on
 * gameView.state, then draws through drawScreen. State 1 moves to 3 after 60 frames, and states 3,
 * 9, 11 and 12 only raise rowsLeft. State 4 moves the shot, pops groups of three or more, drops
 * hanging bubbles and ends the level with a win or a loss in state 13, which counts the score up
 * and then loads a level or goes to 14. onSurfaceChanged fits a 240x320 logical screen into the
 * surface, and onSurfaceCreated sets GL state and loads the texture sheets.
 */
package app.bubbles.game;

import android.opengl.GLSurfaceView;

import com.norralix.bubbleshooter.R;

import java.util.ArrayList;
import java.util.HashSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Holds no state of its own: every field it reads or writes belongs to the GameView passed in.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    /**
     * Shared with the view, which also reads and writes these fields, so any state added here is
     * visible to both.
     */
    public final GameView game;

    public GameRenderer(GameView game) {
        this.game = game;
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        GameView gameView = this.game;
        // Updates run only after onSurfaceChanged has set showDialog true, so no game logic runs
        // before the screen sizes are known.
        if (gameView.showDialog) {
            ArrayList arrayList = gameView.matchQueue;
            ArrayList arrayList2 = gameView.stuckBubbles;
            Cell[][] cellArr = gameView.cells;
            // Forced to 12 every frame; the shooter's top-left corner below is its centre minus
            // this radius.
            gameView.bubbleRadius = 12;
            // On the first frame only, started moves from 0 to 1 and the intro state 1 is entered
            // once.
            if (gameView.started == 0) {
                gameView.setState(1);
                gameView.started = 1;
            }
            int i = gameView.frameCount + 1;
            gameView.frameCount = i;
            // Wraps the frame counter, e.g. 10001 becomes 0, so it never grows without bound.
            if (i > 10000) {
                gameView.frameCount = 0;
            }
            int i2;
            int i3;
            int i4;
            int i5;
            Cell cell;
            switch (gameView.state) {
                case 1:
                    // The intro holds until frameCount passes 60, then play state 3 begins with
                    // the music.
                    if (gameView.frameCount > 60) {
                        gameView.setState(3);
                        gameView.playMusic();
                        break;
                    }
                    break;
                case 3:
                    // Counts rowsLeft up by one per frame until it reaches 3, then leaves it
                    // there.
                    if (gameView.rowsLeft < 3) {
                        gameView.rowsLeft++;
                    }
                    break;
                case 4:
                    // A flying shot moves in up to three 7-unit steps per frame, each followed by
                    // a wall bounce, ceiling snap and collision check. Steps two and three run
                    // only while neither collided nor newBubbleAdded is set, so the shot does not
                    // pass the bubble it struck.
                    if (gameView.flying) {
                        gameView.animTick += 7;
                        // Position is recomputed from the total distance animTick since launch,
                        // not stepped, so rounding never builds up. At lastAngle 90 and animTick
                        // 21, cos is about 0 and sin is 1, so centerX stays near cursorX and
                        // centerY is cursorY - 21; direction flips the horizontal sign.
                        gameView.shooter.centerX = (int) (gameView.cursorX - Math.cos(Math.toRadians(gameView.lastAngle)) * gameView.animTick * gameView.direction);
                        gameView.shooter.centerY = (int) (gameView.cursorY - Math.sin(Math.toRadians(gameView.lastAngle)) * gameView.animTick);
                        gameView.shooter.x = gameView.shooter.centerX - gameView.bubbleRadius;
                        gameView.shooter.y = gameView.shooter.centerY - gameView.bubbleRadius;
                        gameView.bounceOffWalls();
                        gameView.snapToCeiling();
                        gameView.checkCollision();
                        if (!(gameView.collided || gameView.newBubbleAdded)) {
                            gameView.animTick += 7;
                            gameView.shooter.centerX = (int) (gameView.cursorX - Math.cos(Math.toRadians(gameView.lastAngle)) * gameView.animTick * gameView.direction);
                            gameView.shooter.centerY = (int) (gameView.cursorY - Math.sin(Math.toRadians(gameView.lastAngle)) * gameView.animTick);
                            gameView.shooter.x = gameView.shooter.centerX - gameView.bubbleRadius;
                            gameView.shooter.y = gameView.shooter.centerY - gameView.bubbleRadius;
                            gameView.bounceOffWalls();
                            gameView.snapToCeiling();
                            gameView.checkCollision();
                        }
                        if (!(gameView.collided || gameView.newBubbleAdded)) {
                            gameView.animTick += 7;
                            gameView.shooter.centerX = (int) (gameView.cursorX - Math.cos(Math.toRadians(gameView.lastAngle)) * gameView.animTick * gameView.direction);
                            gameView.shooter.centerY = (int) (gameView.cursorY - Math.sin(Math.toRadians(gameView.lastAngle)) * gameView.animTick);
                            gameView.shooter.x = gameView.shooter.centerX - gameView.bubbleRadius;
                            gameView.shooter.y = gameView.shooter.centerY - gameView.bubbleRadius;
                            gameView.bounceOffWalls();
                            gameView.snapToCeiling();
                            gameView.checkCollision();
                        }
                    }
                    // Landing is handled once: both flags are cleared here so the next frame does
                    // not process the same landing again.
                    if (gameView.collided || gameView.newBubbleAdded) {
                        gameView.collided = false;
                        gameView.newBubbleAdded = false;
                        if (!arrayList2.isEmpty()) {
                            // Seeds the id set with every cell already in stuckBubbles, and the
                            // same set goes to each collectSameColor call.
                            HashSet hashSet2 = new HashSet();
                            i3 = arrayList2.size();
                            i4 = 0;
                            while (i4 < i3) {
                                hashSet2.add(((Cell) arrayList2.get(i4)).id);
                                i4++;
                            }
                            i3 = 0;
                            // The size is re-read on each pass, so any cells added to the list
                            // during the loop are also visited and their neighbours searched.
                            while (i3 < arrayList2.size()) {
                                Cell cell3 = (Cell) arrayList2.get(i3);
                                i5 = cell3.row;
                                int i13 = cell3.col;
                                int i14 = cellArr[i5][i13].color;
                                gameView.collectSameColor(i14, i5, i13 - 1, hashSet2);
                                gameView.collectSameColor(i14, i5, i13 + 1, hashSet2);
                                // Rows form a hex grid: in a shifted row the neighbours above and
                                // below sit at col-1 and col, otherwise at col and col+1. E.g.
                                // shifted cell (4,3) checks (3,2), (3,3), (5,2), (5,3) besides
                                // (4,2) and (4,4).
                                if (cellArr[i5][i13].shifted == 1) {
                                    gameView.collectSameColor(i14, i5 - 1, i13 - 1, hashSet2);
                                    gameView.collectSameColor(i14, i5 - 1, i13, hashSet2);
                                    gameView.collectSameColor(i14, i5 + 1, i13 - 1, hashSet2);
                                    gameView.collectSameColor(i14, i5 + 1, i13, hashSet2);
                                } else {
                                    gameView.collectSameColor(i14, i5 - 1, i13, hashSet2);
                                    gameView.collectSameColor(i14, i5 - 1, i13 + 1, hashSet2);
                                    gameView.collectSameColor(i14, i5 + 1, i13, hashSet2);
                                    gameView.collectSameColor(i14, i5 + 1, i13 + 1, hashSet2);
                                }
                                i3++;
                            }
                            // Three or more joined bubbles of one colour pop: each gets its colour
                            // offset by 14 and is locked until it is cleared after the delay
                            // below.
                            if (arrayList2.size() >= 3) {
                                i5 = arrayList2.size();
                                i4 = arrayList2.size();
                                i3 = 0;
                                while (i3 < i4) {
                                    Cell cell4 = (Cell) arrayList2.get(i3);
                                    cellArr[cell4.row][cell4.col].color = cell4.color + 14;
                                    cellArr[cell4.row][cell4.col].locked = 1;
                                    i3++;
                                }
                                // The count is taken before the loop; 5 points per popped bubble,
                                // so 4 bubbles give 20.
                                gameView.score += i5 * 5;
                                // Milliseconds truncated to int; only the difference with a later
                                // truncated reading is used, which stays correct across the int
                                // wrap for gaps under about 24 days.
                                gameView.popTime = (int) System.currentTimeMillis();
                                gameView.bonusFlag = 1;
                                // A pop clears any pending loss, so a landing that both pops and
                                // would lose does not end the level.
                                gameView.levelLost = false;
                                gameView.playSound(5);
                                gameView.vibrate(50);
                            } else {
                                // Fewer than 3 joined bubbles: nothing pops and the list is
                                // emptied for the next shot.
                                arrayList2.clear();
                            }
                        }
                        // bonusFlag is set only by a pop, so the search for hanging bubbles runs
                        // only after bubbles have popped.
                        if (gameView.bonusFlag == 1) {
                            arrayList.clear();
                            HashSet hashSet3 = new HashSet();
                            // Seeds the search from the 8 cells of the top row that are occupied
                            // and not locked; popping bubbles give no support.
                            for (i4 = 0; i4 < 8; i4++) {
                                cell = cellArr[0][i4];
                                if (cell.occupied && cell.locked == 0) {
                                    cell.marked = true;
                                    arrayList.add(cell);
                                    hashSet3.add(cell.id);
                                }
                            }
                            // As above, the list may grow while it is walked, so every cell
                            // reached from the top row is expanded in turn.
                            for (i4 = 0; i4 < arrayList.size(); i4++) {
                                Cell cell5 = (Cell) arrayList.get(i4);
                                i5 = cell5.row;
                                int i15 = cell5.col;
                                gameView.enqueueCell(i5, i15 - 1, hashSet3);
                                gameView.enqueueCell(i5, i15 + 1, hashSet3);
                                if (cellArr[i5][i15].shifted == 1) {
                                    gameView.enqueueCell(i5 - 1, i15 - 1, hashSet3);
                                    gameView.enqueueCell(i5 - 1, i15, hashSet3);
                                    gameView.enqueueCell(i5 + 1, i15 - 1, hashSet3);
                                    gameView.enqueueCell(i5 + 1, i15, hashSet3);
                                } else {
                                    gameView.enqueueCell(i5 - 1, i15, hashSet3);
                                    gameView.enqueueCell(i5 - 1, i15 + 1, hashSet3);
                                    gameView.enqueueCell(i5 + 1, i15, hashSet3);
                                    gameView.enqueueCell(i5 + 1, i15 + 1, hashSet3);
                                }
                            }
                            // Scans all 12 rows; odd rows start at column 1 (i4 % 2), so they hold
                            // 7 cells and even rows 8.
                            for (i4 = 0; i4 < 12; i4++) {
                                for (int i16 = i4 % 2; i16 < 8; i16++) {
                                    Cell cell6 = cellArr[i4][i16];
                                    boolean contains = hashSet3.contains(cell6.id);
                                    // A hanging bubble switches to its falling sprite and is worth
                                    // 5 bonus points, kept apart in fallBonus until the level
                                    // ends.
                                    if ((cell6.occupied && !contains) && cell6.locked == 0) {
                                        cell6.marked = false;
                                        cell6.color += 14;
                                        gameView.fallBonus += 5;
                                    }
                                }
                            }
                        }
                    }
                    // After a pop, cells are cleared only once 500 ms have passed since popTime,
                    // giving the popping sprites time to show.
                    if (gameView.fired == 1) {
                        boolean z4;
                        i2 = (int) System.currentTimeMillis();
                        i3 = gameView.popTime;
                        if (i2 - i3 >= 500) {
                            i3 = 0;
                            z4 = true;
                            while (i3 < arrayList2.size()) {
                                Cell cell7 = (Cell) arrayList2.get(i3);
                                // Empties each popped cell: colour -1, unoccupied, unlocked.
                                cellArr[cell7.row][cell7.col].color = -1;
                                cellArr[cell7.row][cell7.col].occupied = false;
                                cellArr[cell7.row][cell7.col].locked = 0;
                                i3++;
                            }
                        } else {
                            z4 = false;
                        }
                        // Then removes every occupied cell not marked as joined to the top row,
                        // which takes away the falling bubbles.
                        if (z4) {
                            i3 = 0;
                            while (i3 < 12) {
                                for (i2 = i3 % 2; i2 < 8; i2++) {
                                    Cell cell8 = cellArr[i3][i2];
                                    if (cell8.occupied && !cell8.marked) {
                                        cell8.color = -1;
                                        cell8.occupied = false;
                                        cell8.locked = 0;
                                    }
                                }
                                i3++;
                            }
                        }
                        // Resets the pop state so the next shot starts fresh; if the delay has not
                        // passed, all of this waits for a later frame.
                        if (z4) {
                            arrayList2.clear();
                            gameView.fired = 0;
                            gameView.bonusFlag = 0;
                        }
                    }
                    // The break leaves only the inner loop; the outer one still runs all 12 rows,
                    // but isEmpty stays false once any cell is occupied.
                    boolean isEmpty = true;
                    i3 = 0;
                    while (i3 < 12) {
                        i2 = i3 % 2;
                        i4 = i2;
                        while (i4 < 8) {
                            if (cellArr[i3][i4].occupied) {
                                isEmpty = false;
                                break;
                            }
                            i4++;
                        }
                        i3++;
                    }
                    // An empty board is a win: best level and best score are kept, resultKind 2
                    // marks it, and state 13 shows the score.
                    if (isEmpty) {
                        if (gameView.currentLevel > gameView.maxLevel) {
                            gameView.maxLevel = gameView.currentLevel;
                        }
                        if (gameView.score > gameView.maxScore) {
                            gameView.maxScore = gameView.score;
                        }
                        gameView.resultKind = 2;
                        gameView.previousState = 4;
                        gameView.shownScore = gameView.score;
                        gameView.setState(13);
                        gameView.playSound(1);
                    }
                    // The level is lost: result kind 1. lossCount counts losses, and state 13
                    // sends the player to level select at 3.
                    if (gameView.levelLost) {
                        // Clears the landing flags too, so the next level does not begin with a
                        // stale collision.
                        gameView.newBubbleAdded = false;
                        gameView.collided = false;
                        gameView.levelLost = false;
                        if (gameView.score > gameView.maxScore) {
                            gameView.maxScore = gameView.score;
                        }
                        gameView.resultKind = 1;
                        gameView.previousState = 4;
                        gameView.shownScore = gameView.score;
                        gameView.lossCount++;
                        gameView.setState(13);
                        gameView.playSound(2);
                        break;
                    }
                    break;
                case 9:
                    if (gameView.rowsLeft < 3) {
                        gameView.rowsLeft++;
                    }
                    break;
                case 11:
                    if (gameView.rowsLeft < 3) {
                        gameView.rowsLeft++;
                    }
                    break;
                case 12:
                    if (gameView.rowsLeft < 3) {
                        gameView.rowsLeft++;
                    }
                    break;
                // shownScore starts at score and rises by one per frame to score + fallBonus, then
                // pointCounter runs 121 more frames. E.g. score 40 and fallBonus 10 take 10 frames
                // to reach 50.
                case 13:
                    gameView.shownScore++;
                    i2 = gameView.shownScore;
                    i3 = gameView.score + gameView.fallBonus;
                    if (i2 >= i3) {
                        gameView.shownScore = i3;
                        gameView.pointCounter++;
                    }
                    if (gameView.pointCounter > 120) {
                        gameView.pointCounter = 0;
                        gameView.movingBubbles.clear();
                        gameView.availableColors.clear();
                        arrayList2.clear();
                        arrayList.clear();
                        // A win moves to the next level and wraps to 1 after the last: with 30
                        // levels, level 30 goes to 1.
                        if (gameView.resultKind != 1) {
                            if (gameView.resultKind == 2) {
                                if (gameView.currentLevel < gameView.levelSet.levels.size()) {
                                    gameView.currentLevel++;
                                } else {
                                    gameView.currentLevel = 1;
                                }
                            }
                        } else {
                            // On the third loss the score and loss count reset and state 14 opens
                            // on the page of 15 that holds the level. Level 17 gives pageIndex
                            // (17-1)/15 = 1 and selectedLevel 15.
                            if (gameView.lossCount == 3) {
                                gameView.pageIndex = ((gameView.currentLevel - 1) / 15);
                                gameView.selectedLevel = gameView.pageIndex * 15;
                                gameView.score = 0;
                                gameView.lossCount = 0;
                                gameView.previousState = 3;
                                gameView.playing = false;
                                gameView.setState(14);
                                gameView.playSound(0);
                                break;
                            }
                        }
                        // Any other outcome loads currentLevel, which is 1-based, so the index
                        // passed is one less; after a loss this reloads the same level.
                        gameView.loadLevel(gameView.currentLevel - 1);
                        gameView.prepareBubbles(true);
                        gameView.resultKind = 0;
                        gameView.centerX = gameView.screenWidth / 2;
                        // The shooter centre sits above the bottom edge by the height of bubble
                        // sprite 11 plus half the height of sprite 0.
                        gameView.centerY = (gameView.screenHeight - gameView.bubbleSizes[11][1]) - (gameView.bubbleSizes[0][1] / 2);
                        // The falling bonus joins the score only here, after the count-up has
                        // shown it.
                        gameView.score += gameView.fallBonus;
                        gameView.fallBonus = 0;
                        gameView.setState(4);
                        gameView.playSound(0);
                        break;
                    }
                    break;
            }
        }
        // Drawing also waits on gameDone, which onSurfaceChanged sets once the sizes are in place.
        if (gameView.gameDone) {
            gameView.drawScreen(gl);
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        GameView gameView = this.game;
        int originY = gameView.originY;
        // Both flags stay false while the layout fields change and are set again below, so
        // onDrawFrame sees either the old sizes or the new ones.
        gameView.showDialog = false;
        gameView.gameDone = false;
        // Scale is the smaller of width/240 and height/320, so the whole 240x320 screen fits. On
        // 1080x1920 that is min(4.5, 6) = 4.5.
        gameView.scale = width / 240.0f;
        if (height / 320.0f < gameView.scale) {
            gameView.scale = height / 320.0f;
        }

        gameView.screenWidth = 240;
        gameView.screenHeight  = Math.min(320, height);
        // Centres the scaled width: on 1920x1080, scale is 3.375 and originX is (1920 - 810) / 2 =
        // 555.
        gameView.originX = (width - (int) (240 * gameView.scale)) / 2;
        // 320 / 32 + 1 = 11, so a full-height screen gets lossRow 10; shorter surfaces get a
        // smaller value.
        gameView.lossRow = Math.min(10, (gameView.screenHeight / 32) + 1);

        gameView.gameDone = true;
        gameView.showDialog = true;

        // A surface taller than 3:4 gets a full-width viewport of height width*4/3 placed at the
        // top. On 1080x1920 it is 1440 high starting 480 - originY from the bottom; wider surfaces
        // get width height*3/4 instead.
        if (height / 320.0f > width / 240.0f) {
            int viewportHeight = (width * 320) / 240;
            gl.glViewport(gameView.originX, (height - viewportHeight) - originY, width, viewportHeight);
        } else {
            gl.glViewport(gameView.originX, -originY, (height * 240) / 320, height);
        }
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig eGLConfig) {
        // Enables 2D textures and standard alpha blending so sprite transparency mixes with what
        // is already drawn.
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        GameView gameView = this.game;

        // Loads each sheet into an id array and a matching [n][2] size array, passing n as the
        // count. One exception stops the rest, and each later array keeps its prior value, which
        // is null on first creation.
        try {
            gameView.backgroundTextures = new int[12];
            gameView.uiSizes = new int[12][2];
            gameView.loadTextureSheet(gl, R.raw.b2, gameView.backgroundTextures, gameView.uiSizes, 12);
            gameView.titleTextures = new int[1];
            gameView.splashSizes = new int[1][2];
            gameView.loadTextureSheet(gl, R.raw.b11, gameView.titleTextures, gameView.splashSizes, 1);
            gameView.iconTextures = new int[8];
            gameView.smallIconSizes = new int[8][2];
            gameView.loadTextureSheet(gl, R.raw.b6, gameView.iconTextures, gameView.smallIconSizes, 8);
            gameView.dialogTextures = new int[4];
            gameView.dialogSizes = new int[4][2];
            gameView.loadTextureSheet(gl, R.raw.b3, gameView.dialogTextures, gameView.dialogSizes, 4);
            gameView.levelTextures = new int[2];
            gameView.levelButtonSizes = new int[2][2];
            gameView.loadTextureSheet(gl, R.raw.b4, gameView.levelTextures, gameView.levelButtonSizes, 2);
            gameView.bubbleTextures = new int[22];
            gameView.bubbleSizes = new int[22][2];
            gameView.loadTextureSheet(gl, R.raw.b8, gameView.bubbleTextures, gameView.bubbleSizes, 22);
            gameView.optionTextures = new int[3];
            gameView.textSizes = new int[3][2];
            gameView.loadTextureSheet(gl, R.raw.b7, gameView.optionTextures, gameView.textSizes, 3);
            gameView.resultTextures = new int[5];
            gameView.resultSizes = new int[5][2];
            gameView.loadTextureSheet(gl, R.raw.b9, gameView.resultTextures, gameView.resultSizes, 5);
            gameView.tinyTextures = new int[1];
            gameView.hintSizes = new int[1][2];
            gameView.loadTextureSheet(gl, R.raw.b1, gameView.tinyTextures, gameView.hintSizes, 1);
            gameView.levelNumberTextures = new int[6];
            gameView.pageButtonSizes = new int[6][2];
            gameView.loadTextureSheet(gl, R.raw.b5, gameView.levelNumberTextures, gameView.pageButtonSizes, 6);
            gameView.menuTextures = new int[5];
            gameView.menuSizes = new int[5][2];
            gameView.loadTextureSheet(gl, R.raw.b10, gameView.menuTextures, gameView.menuSizes, 5);
        } catch (Exception e){
        }
    }
}
