/*
 * Runs a bubble-shooting puzzle on an OpenGL surface. onTouchEvent maps each touch into game units
 * and acts on the integer state (splash, menu, level grid, play, pause, options, dialogs), while
 * drawScreen draws the same states with sprites placed where the menu hit boxes expect them. Play
 * uses a 12 by 8 grid of Cell objects filled by loadLevel, with odd rows set 12 px to the left. A
 * shot takes the queued bubble from prepareBubbles, turns at the side limits in bounceOffWalls,
 * and lands through checkCollision or snapToCeiling, both of which write the grid and append
 * copies to stuckBubbles. availableColors holds the colours that may be dealt and is kept in step
 * with the grid by addColor and refreshColorList. Textures come from packed raw resources through
 * loadTextureSheet, and option flags use 0 for enabled, stored by savePrefs with the best level
 * and score.
 */
package app.bubbles.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import ads.AdSize;
import com.norralix.bubbleshooter.BubbleShooter;
import compat.VibrationHelper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * All game state lives in public fields that the touch, drawing and grid methods read and write
 * directly. Positions are in game units, and scale with originX/originY converts device pixels
 * into them, as onTouchEvent shows.
 */
public final class GameView extends GLSurfaceView {
   /**
    * Level offered by the menu's first button while maxLevel is 0.
    */
   public int savedLevel;
   /**
    * Highest level recorded; the first menu button resumes at maxLevel + 1, the record panel draws
    * it and savePrefs stores it.
    */
   public int maxLevel;
   public int maxScore;
   /**
    * 1-based level number picked on the level grid, with 0 meaning none; every grid tap resets it
    * to 0 before hit testing.
    */
   public int selectedLevel;
   
   /**
    * Gates drawing of the confirm dialog (12) and the result overlay (13); set true when play
    * resumes from the pause menu.
    */
   public boolean showDialog;
   /**
    * Set when the pause button is hit and cleared the first time the pause panel is drawn.
    */
   public boolean pauseRequested;
   
   public int shownScore;
   public int levelsFired;
   /**
    * Screen code: 1 splash, 3 main menu, 4 play, 6 record panel, 8 and 10 single panels, 9
    * options, 11 pause menu, 12 confirm dialog, 13 result overlay, 14 level grid; 2, 5 and 7 draw
    * nothing and answer only the back button.
    */
   public int state;
   /**
    * placeBubble sets levelLost when a bubble lands in this row or any row below it.
    */
   public int lossRow;
   /**
    * Offset removed from touch coordinates before dividing by scale.
    */
   public int originX; public int originY;
   /**
    * Colour bytes of the loaded level by [row][col]; -1 marks an empty cell.
    */
   public byte[][] levelData;
   public LevelSet levelSet;
   public Bubble shooter;
   public int currentLevel;
   /**
    * Launcher queue kept by prepareBubbles: index 0 is the ready bubble, index 1 the preview
    * inside the bottom bar.
    */
   public ArrayList movingBubbles;
   /**
    * Distinct colours that can be dealt, each held in a Bubble of which only color is read.
    */
   public ArrayList availableColors;
   /**
    * Index 0 music, 1 sound effects, 2 vibration; 0 means enabled and 1 disabled.
    */
   public int[] optionStates;
   /**
    * Width and height of each playfield texture as decoded; a bubble colour indexes it directly,
    * and entries 8, 10, 11, 12 and 13 size the rotated aiming sprite, digit strip, bottom bar, top
    * bar and side wall.
    */
   public int[][] bubbleSizes;
   public int[] titleTextures;
   public int[][] splashSizes;
   public int[] iconTextures;
   /**
    * Either 1 or -1; a launch sets -1 and bounceOffWalls flips it at each wall hit.
    */
   public int direction;
   public int musicInterval;
   /**
    * Aim angle captured at launch; it picks which wall the first flight segment heads for.
    */
   public int lastAngle;
   /**
    * Set by snapToCeiling when it writes a row-0 cell.
    */
   public boolean newBubbleAdded;
   /**
    * Launcher centre: pivot for the aiming sprite and origin of the aim angle.
    */
   public int centerX; public int centerY;
   public DisplayMetrics metrics;
   public int[][] dialogSizes;
   public int bubbleRadius;
   public Random random;
   public int[] backgroundTextures;
   public int[][] uiSizes;
   public int[][] resultSizes;
   public int pointCounter;
   public int[] levelTextures;
   /**
    * Degrees with y flipped: 0 right, 90 straight up, 180 left; reset to 90 when a game is
    * abandoned.
    */
   public int aimAngle;
   /**
    * Set at the first contact found by checkCollision, whether or not a free cell is then found.
    */
   public boolean collided;
   public int screenWidth;
   public int screenHeight;
   public int[] dialogTextures;
   public int[] optionTextures;
   public int[][] textSizes;
   public int[] bubbleTextures;
   /**
    * Start point of the current flight segment: the launcher at launch, then the centre at each
    * wall bounce.
    */
   public int cursorX; public int cursorY;
   public int[][] levelButtonSizes;
   /**
    * Detached copies of cells that landed bubbles or same-colour searches touched.
    */
   public ArrayList stuckBubbles;
   public ArrayList matchQueue;
   /**
    * Grid by [row][col], 12 by 8; odd rows never use column 0.
    */
   public Cell[][] cells;
   public int[] resultTextures;
   
   public FloatBuffer vertexBuffer;
   public FloatBuffer texCoordBuffer;
   /**
    * Four xyz vertices for one quad; only the x and y slots are written by the draw methods.
    */
   public float[] vertexCoords;
   /**
    * Full-texture coordinates copied back into texCoordBuffer after each drawSpriteRect.
    */
   public float[] texCoordReset;
   public int cellSize;
   
   /**
    * drawPlayfield draws nothing while this is false.
    */
   public boolean playing;
   /**
    * True from launch until the bubble lands; the collision loops stop as soon as it turns false.
    */
   public boolean flying;
   /**
    * While 1, drawPlayfield sets fired to 1 on every frame.
    */
   public int bonusFlag;
   /**
    * Scratch buffer for one encoded image during loadTextureSheet, null afterwards.
    */
   public byte[] rawBytes;
   public int[][] pageButtonSizes;
   public int score;
   public int[] tinyTextures;
   public int[][] hintSizes;
   public int[] menuTextures;
   /**
    * Nonzero blocks new shots in onTouchEvent.
    */
   public int fired;
   public boolean gameDone;
   
   /**
    * Indexed by sound id: 0 click, 3 launch, 4 contact, 6 music.
    */
   public SoundPlayer[] soundEffects;
   public int frameCount;
   public int[][] menuSizes;
   /**
    * Left and right flight limits, refreshed every frame by drawPlayfield from the wall sprite
    * width.
    */
   public int leftLimit; 
   public int rightLimit; 
   public int[] levelNumberTextures;
   /**
    * 1 or 2, choosing the image shown on the result overlay.
    */
   public int resultKind;
   public int lossCount;
   /**
    * Height of the top bar, refreshed by drawPlayfield; snapToCeiling measures against it.
    */
   public int ceilingY;
   /**
    * Level-grid page, 15 levels per page.
    */
   public int pageIndex;
   
   /**
    * Device pixels per game unit; also sets texture resolution in loadTextureSheet.
    */
   public float scale;
   public int popTime;
   /**
    * Screen to return to from the current one; -1 means none.
    */
   public int previousState;
   public int animTick;
   /**
    * 1 while the flight heads for the left wall, 2 for the right wall.
    */
   public int launchPhase;
   public boolean levelLost;
   public int[][] smallIconSizes;
   /**
    * Digits of the number being drawn, least significant first.
    */
   public int[] digitBuffer;
   public int started;
   public int fallBonus;
   public int rowsLeft;
   
   public boolean running;
   public boolean active;
   public boolean paused;
   public boolean gameOver;
   public boolean levelComplete;
   public boolean showMenu;
   public boolean touchDown;
   public int touchX; public int touchY;
   public int touchState;
   public Bitmap bubblesBitmap;
   public Bitmap arrowBitmap;
   public Bitmap borderBitmap;
   public Bitmap backgroundBitmap;
   public Bitmap fontBitmap;
   public Bitmap menuBitmap;
   public Bitmap buttonsBitmap;
   public Bitmap panelBitmap;
   public Bitmap logoBitmap;
   public Bitmap iconsBitmap;
   public int[] arrowTexture;
   public int[] borderTexture;
   public int[] fontTexture;
   public int[] buttonsTexture;
   public int[] panelTexture;
   public int[] logoTexture;
   public int[] effectsTexture;
   public Object glContext;
   public int scrollOffset;
   public int bubblesShot;
   public int shotCount;
   public int dropCount;
   public int currentColor;
   public int nextColor;
   public int shotX; public int shotY;
   public int shotDX; public int shotDY;
   public int timer;
   public int animFrame;
   public int dropTimer;
   public int comboCount;
   public int menuSelection;
   public int fallSpeed;
   public int bonus;
   public int rowsAdded;
   public int ceilingRow;
   public int idleTicks;
   public int pressedButton;
   public int dragX; public int dragY;
   public int dragTime;
   public int speed;
   
   /**
    * Only passes the context up; every array, list and buffer field starts null and must be set
    * before the drawing or touch methods run.
    */
   public GameView(Context context) {
      super(context);
   }
   
   /**
    * Rounds up to a power of two by copying the highest set bit of power - 1 into every lower bit
    * and adding one: 100 gives 99, smeared to 127, result 128, while an exact power such as 64
    * gives 63, then 64. Input 1 returns 1, input 0 returns 0, and inputs above 2^30 overflow to
    * Integer.MIN_VALUE.
    */
   public static int nextPowerOfTwo(int power) {
      int imask;
      int n = power - 1;
      imask = n | (n >>> 1);
      imask |= (imask >>> 2);
      imask |= (imask >>> 4);
      imask |= (imask >>> 8);
      imask |= (imask >>> 16);
      return imask + 1;
   }
   
   // Reads a big-endian 32-bit integer from the stream.
   public static int readBigEndianInt(InputStream stream) {
      int value = 0;
      // One read call fills the array; bytes it doesn't reach stay 0, and an exception is ignored
      // the same way.
      byte[] bytes = new byte[4];
      try {
         stream.read(bytes, 0, 4);
      } catch (Exception e) {
      }
      // The masks strip the sign extension a byte gets when shifted as an int: bytes 00 00 01 02
      // give 258, and FF FF FF FF gives -1.
      value = ((bytes[0] << 24) & 0xFF000000)
            | ((bytes[1] << 16) & 0x00FF0000)
            | ((bytes[2] << 8) & 0x0000FF00)
            | (bytes[3] & 0x000000FF);
      return value;
   }
   
   
   /**
    * Writes the three option flags plus the best level and score into a private preferences file;
    * apply() commits the edit in the background without blocking the caller.
    */
   public final void savePrefs() {
      SharedPreferences.Editor editor = this.getContext().getSharedPreferences("com.norralix.bubbleshooter", Context.MODE_PRIVATE).edit();
      if (editor != null) {
         editor.putInt("option0", this.optionStates[0]);
         editor.putInt("option1", this.optionStates[1]);
         editor.putInt("option2", this.optionStates[2]);
         editor.putInt("maxLevel", this.maxLevel);
         editor.putInt("maxScore", this.maxScore);
         editor.apply();
      }
   }
   
   /**
    * Switches screen. When previousState is 4 and the current state is none of play (4), pause
    * (11) or result (13), the ten texture-id arrays are set to null first. The check reads
    * previousState as it is at call time, so handlers that assign previousState before calling
    * change whether the arrays are dropped. Exceptions are ignored.
    */
   public final void setState(int state) {
      try {
         if (this.state != 11 && this.previousState != 11 && this.state != 4 && this.state != 13 && this.previousState == 4) {
            this.titleTextures = null;
            this.iconTextures = null;
            this.levelTextures = null;
            this.dialogTextures = null;
            this.optionTextures = null;
            this.bubbleTextures = null;
            this.resultTextures = null;
            this.menuTextures = null;
            this.levelNumberTextures = null;
            this.tinyTextures = null;
         }
         this.state = state;
      } catch (Exception e) {
      }
   }
   
   /**
    * Keeps availableColors free of duplicates with a linear scan; a missing colour is appended as
    * a Bubble with zeroed position and radius, since readers of this list use only color.
    */
   public final void addColor(int color) {
      boolean found = false;
      ArrayList colorList = this.availableColors;
      int count = colorList.size();
      if (count != 0) {
         for (int i = 0; i < count; i++) {
            Bubble entry = (Bubble)colorList.get(i);
            if (entry.color == color) {
               found = true;
               break;
            }
         }
      }
      if (!found) {
         Bubble entry = new Bubble();
         entry.color = color;
         entry.x = 0;
         entry.y = 0;
         entry.radius = 0;
         colorList.add(entry);
      }
   }
   
   /**
    * Queues the cell at (row, col) into matchQueue and marks it; out-of-range positions, empty or
    * locked cells and ids already in markedIds are skipped. The id enters markedIds when queued,
    * so repeated calls for one cell queue it once; loadLevel makes ids unique.
    */
   public final void enqueueCell(int row, int col, HashSet markedIds) {
      if (row >= 0 && row < 12 && col >= 0 && col < 8) {
         Cell cell = this.cells[row][col];
         if (cell.occupied && cell.locked == 0 && !markedIds.contains(cell.id)) {
            cell.marked = true;
            this.matchQueue.add(cell);
            markedIds.add(cell.id);
         }
      }
   }
   
   /**
    * Records a same-colour cell into stuckBubbles once per id, tracked in markedIds. The entry is
    * a new Cell with the source fields copied, so later changes to the grid cell don't alter it;
    * its marked and locked fields keep their defaults.
    */
   public final void collectSameColor(int color, int row, int col, HashSet markedIds) {
      if (row >= 0 && row < 12 && col >= 0 && col < 8) {
         Cell src = this.cells[row][col];
         if (src.occupied && src.color == color && !markedIds.contains(src.id)) {
            markedIds.add(src.id);
            Cell copy = new Cell();
            copy.id = src.id;
            copy.color = src.color;
            copy.centerX = src.centerX;
            copy.centerY = src.centerY;
            copy.x = src.x;
            copy.y = src.y;
            copy.shifted = src.shifted;
            copy.row = src.row;
            copy.col = src.col;
            copy.occupied = true;
            this.stuckBubbles.add(copy);
         }
      }
   }
   
   // Attaches the flying bubble next to the first grid bubble it touches.
   public final void checkCollision() {
      // Rows are scanned top to bottom and each row from column row % 2, since odd rows leave
      // column 0 unused; both loops stop once flying turns false.
      for (int row = 0; row < 12 && this.flying; row++) {
         int startCol = row % 2;
         for (int col = startCol; col < 8 && this.flying; col++) {
            Cell cell = this.cells[row][col];
            if (cell.occupied) {
               int diffX = cell.centerX - this.shooter.centerX;
               int diffY = cell.centerY - this.shooter.centerY;
               int dist = (int)Math.sqrt((double)(diffX * diffX + diffY * diffY));
               // Contact means centres at most 22 px apart, a little under two 12 px radii, using
               // the truncated distance: a cell centred at (34, 38) and a shooter at (44, 56) are
               // 20 px apart and touch, while a shooter at (46, 58) is 23 px away and does not.
               if (dist <= 22) {
                  this.collided = true;
                  this.playSound(4);
                  int dx = this.shooter.centerX - cell.centerX;
                  // Angle of the shooter seen from the cell; screen y grows down, so positive
                  // angles mean the shooter is below. Sectors: -30 to 30 right, 30 to 90 lower
                  // right, 90 to 150 lower left, -150 to -90 upper left, -90 to -30 upper right,
                  // anything else left.
                  double angle = Math.toDegrees(Math.atan2((double)(this.shooter.centerY - cell.centerY), (double)dx));
                  if (angle > -30.0D && angle <= 30.0D) {
                     if (this.placeBubble(row, col + 1)) return;
                  } else if (angle > 30.0D && angle <= 90.0D) {
                     // Neighbour columns depend on the row offset: an odd row sits 12 px left of
                     // even rows, so its lower-right neighbour keeps the column, while an even
                     // row's is col + 1. Example: the shooter at (44, 56) is at about 61 degrees
                     // below even-row cell (0, 0), so it lands in (1, 1), whose x is 34.
                     if (cell.shifted == 1) {
                        if (this.placeBubble(row + 1, col)) return;
                     } else if (this.placeBubble(row + 1, col + 1)) return;
                  } else if (angle > 90.0D && angle <= 150.0D) {
                     if (cell.shifted == 1) {
                        if (this.placeBubble(row + 1, col - 1)) return;
                     } else if (this.placeBubble(row + 1, col)) return;
                  } else if (angle <= 150.0D && angle > -150.0D) {
                     if (angle > -150.0D && angle <= -90.0D) {
                        if (cell.shifted == 1) {
                           if (this.placeBubble(row - 1, col - 1)) return;
                        } else if (this.placeBubble(row - 1, col)) return;
                     } else if (cell.shifted == 1) {
                        if (this.placeBubble(row - 1, col)) return;
                     } else if (this.placeBubble(row - 1, col + 1)) return;
                  } else if (this.placeBubble(row, col - 1)) return;
                  
                  // Fallbacks when the chosen neighbour is taken or off the grid: one lower
                  // neighbour, left, right, then the other lower neighbour. The flying test
                  // returns at once if a placement already ended the flight. If every candidate
                  // fails, the method still returns, with flying true and collided set.
                  if (!this.flying || this.placeBubble(row + 1, col)) return;
                  if (this.placeBubble(row, col - 1)) return;
                  if (this.placeBubble(row, col + 1)) return;
                  this.placeBubble(row + 1, startCol != 0 ? col - 1 : col + 1);
                  return;
               }
            }
         }
      }
   }
   
   /**
    * Fires when the shooter center comes within radius + 3 px of ceilingY. The row-0 cell whose
    * span from its x to the next cell's x holds the shooter's centerX takes the shooter colour.
    * The last column's span ends 24 px past its x. Row-0 cells sit at x = 22 + 24*col, so column 0
    * covers 22 to 45.
    */
   public final void snapToCeiling() {
      Cell[][] grid = this.cells;
      int shooterCenterX = this.shooter.centerX;
      int deltaY = this.shooter.centerY - this.ceilingY;
      int radius = this.shooter.radius;
      // Nothing happens until the gap between shooter centre and ceilingY shrinks to radius + 3,
      // which is 15 px for radius 12.
      if (deltaY <= radius + 3) {
         for (int col = 0; col < 8; col++) {
            int cellRightX = 0;
            if (col >= 7) {
               cellRightX = grid[0][7].x + 24;
            } else {
               Cell neighbor = grid[0][col + 1];
               cellRightX = neighbor.x;
            }
            Cell cell = grid[0][col];
            int left = cell.x;
            if (left <= shooterCenterX && cellRightX > shooterCenterX) {
               // The matched cell takes the shooter colour and a copy joins stuckBubbles; unlike
               // placeBubble, shooter stays set and lossRow is not checked.
               int color = this.shooter.color;
               cell.color = color;
               cell.occupied = true;
               
               Cell newCell = new Cell();
               newCell.id = cell.id;
               newCell.color = color;
               newCell.centerX = cell.centerX;
               newCell.centerY = cell.centerY;
               newCell.x = left;
               newCell.y = cell.y;
               newCell.shifted = cell.shifted;
               newCell.row = cell.row;
               newCell.col = cell.col;
               newCell.occupied = true;
               
               this.stuckBubbles.add(newCell);
               this.newBubbleAdded = true;
            }
         }
         // Flight ends on reaching the ceiling even when the centre lies outside every column span
         // (below 22 or from 214 on), in which case no cell is written.
         this.flying = false;
      }
   }
   
   /**
    * Turns the shot at the side limits. Each wall is tested only in the phase heading toward it,
    * so a bubble still overlapping a wall right after bouncing is not bounced again. A hit flips
    * direction between 1 and -1 (other values stay), restarts the segment at the current centre
    * through cursorX, cursorY and animTick, and switches phase. Example: leftLimit 10 and radius
    * 12 trigger once centerX drops below 25.
    */
   public final void bounceOffWalls() {
      int shooterCenterX = this.shooter.centerX;
      int shooterCenterY = this.shooter.centerY;
      int radius = this.shooter.radius;
      if (shooterCenterX < this.leftLimit + radius + 3 && this.launchPhase == 1) {
         if (this.direction == 1) {
            this.direction = -1;
         } else if (this.direction == -1) {
            this.direction = 1;
         }
         this.cursorX = shooterCenterX;
         this.cursorY = shooterCenterY;
         this.animTick = 0;
         this.launchPhase = 2;
      } else if (shooterCenterX >= this.rightLimit - radius - 3 && this.launchPhase == 2) {
         if (this.direction == 1) {
            this.direction = -1;
         } else if (this.direction == -1) {
            this.direction = 1;
         }
         this.cursorX = shooterCenterX;
         this.cursorY = shooterCenterY;
         this.animTick = 0;
         this.launchPhase = 1;
      }
   }
   
   /**
    * Draws a whole texture as a dims[0] by dims[1] rectangle with its top-left at (x, y). Game
    * units become normalized device coordinates by 2x / width - 1 and, flipped since screen y
    * grows down, 1 - 2y / height; on a 320-wide screen x = 160 maps to 0. texCoordBuffer is used
    * as it stands, so it must hold full-texture coordinates, which drawSpriteRect restores after
    * each use.
    */
   public final void drawSprite(GL10 gl, int tex, int[] dims, int x, int y) {
      gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);
      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      gl.glFrontFace(GL10.GL_CW);
      float invW = 2.0F / (float)this.screenWidth;
      float invH = 2.0F / (float)this.screenHeight;
      // Vertices run bottom-left, top-left, bottom-right, top-right, the order a triangle strip
      // needs for one quad; every z slot is left as it is.
      this.vertexCoords[0] = invW * (float)x - 1.0F;
      this.vertexCoords[1] = 1.0F - invH * (float)(dims[1] + y);
      this.vertexCoords[3] = this.vertexCoords[0];
      this.vertexCoords[4] = 1.0F - invH * (float)y;
      this.vertexCoords[6] = invW * (float)(x + dims[0]) - 1.0F;
      this.vertexCoords[7] = this.vertexCoords[1];
      this.vertexCoords[9] = this.vertexCoords[6];
      this.vertexCoords[10] = this.vertexCoords[4];
      this.vertexBuffer.put(this.vertexCoords);
      // put advances the buffer position, so resetting it to 0 lets GL read from the start and
      // lets the next put overwrite the same slots instead of running past the end.
      this.vertexBuffer.position(0);
      gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);
      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, this.vertexCoords.length / 3);
      gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
   }
   
   /**
    * Draws the srcRect part of a texture into dstRect. dims is the image size in pixels, so
    * texture coordinates are source pixels divided by it: a 100 by 14 digit strip with srcRect 30
    * to 40 gives u from 0.3 to 0.4. loadTextureSheet stretches the whole image over its
    * power-of-two texture, so these fractions still pick the same pixels.
    */
   public final void drawSpriteRect(GL10 gl, int tex, int[] dims, Rect srcRect, Rect dstRect) {
      gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);
      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      gl.glFrontFace(GL10.GL_CW);
      int left = dstRect.left;
      int top = dstRect.top;
      int dstWidth = dstRect.width();
      int dstHeight = dstRect.height();
      float invW = 2.0F / (float)this.screenWidth;
      float invH = 2.0F / (float)this.screenHeight;
      this.vertexCoords[0] = invW * (float)left - 1.0F;
      this.vertexCoords[1] = 1.0F - invH * (float)(dstHeight + top);
      this.vertexCoords[3] = this.vertexCoords[0];
      this.vertexCoords[4] = 1.0F - invH * (float)top;
      this.vertexCoords[6] = invW * (float)(left + dstWidth) - 1.0F;
      this.vertexCoords[7] = this.vertexCoords[1];
      this.vertexCoords[9] = this.vertexCoords[6];
      this.vertexCoords[10] = this.vertexCoords[4];
      this.vertexBuffer.put(this.vertexCoords);
      this.vertexBuffer.position(0);
      gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);
      float[] texCoords = new float[]{0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F};
      int srcLeft = srcRect.left;
      int srcTop = srcRect.top;
      int srcWidth = srcRect.width();
      int srcHeight = srcRect.height();
      float texInvW = 1.0F / (float)dims[0];
      float texInvH = 1.0F / (float)dims[1];
      texCoords[0] = texInvW * (float)srcLeft;
      // v runs from srcTop / height at the top to (srcTop + srcHeight) / height at the bottom, in
      // the same vertex order as above.
      texCoords[1] = texInvH * (float)(srcHeight + srcTop);
      texCoords[2] = texCoords[0];
      texCoords[3] = texInvH * (float)srcTop;
      texCoords[4] = texInvW * (float)(srcLeft + srcWidth);
      texCoords[5] = texCoords[1];
      texCoords[6] = texCoords[4];
      texCoords[7] = texCoords[3];
      this.texCoordBuffer.put(texCoords);
      this.texCoordBuffer.position(0);
      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, this.vertexCoords.length / 3);
      // Full-texture coordinates go back so later drawSprite calls, which never set texture
      // coordinates, map the whole image again.
      this.texCoordBuffer.put(this.texCoordReset);
      this.texCoordBuffer.position(0);
      gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
   }
   
   // align: 0 = right-aligned at x, 1 = centered on x, 2 = left-aligned at x
   public final void drawNumber(GL10 gl, int tex, int[] dims, int value, int x, int y, int digitW, int digitH, int align) {
      int temp = value;
      int numDigits = 0;
      
      // Peels digits off least significant first; numDigits ends as the index of the leading
      // digit, one less than the count. For 305 the buffer holds 5, 0, 3 and numDigits is 2; for 0
      // the loop never runs and a single 0 is drawn. digitBuffer needs room for every digit.
      while ((temp /= 10) != 0) {
         this.digitBuffer[numDigits++] = value % 10;
         value = temp;
      }
      
      this.digitBuffer[numDigits] = value;
      int pos;
      if (align == 0) {
         int startX = x - (numDigits + 1) * digitW;
         // Walks the buffer from the leading digit down so digits appear left to right. Digit d
         // comes from column d * digitW of a strip holding 0 to 9, which is why callers pass the
         // strip width divided by 10. Right alignment starts (numDigits + 1) * digitW left of x:
         // 305 with digitW 10 and x 110 spans 80 to 110.
         for (pos = numDigits; pos >= 0; pos--) {
            Rect srcRect = new Rect(digitW * this.digitBuffer[pos], 0, digitW * (this.digitBuffer[pos] + 1), digitH);
            Rect dstRect = new Rect(startX + (numDigits - pos) * digitW, y, startX + (numDigits - pos + 1) * digitW, y + digitH);
            this.drawSpriteRect(gl, tex, dims, srcRect, dstRect);
         }
      } else if (align == 1) {
         // Half the total width lies each side of x, with integer division: 305 at x 160 with
         // digitW 10 spans 145 to 175.
         int startX = x - (numDigits + 1) * digitW / 2;
         for (pos = numDigits; pos >= 0; pos--) {
            Rect srcRect = new Rect(digitW * this.digitBuffer[pos], 0, digitW * (this.digitBuffer[pos] + 1), digitH);
            Rect dstRect = new Rect(startX + (numDigits - pos) * digitW, y, startX + (numDigits - pos + 1) * digitW, y + digitH);
            this.drawSpriteRect(gl, tex, dims, srcRect, dstRect);
         }
      } else if (align == 2) {
         for (pos = numDigits; pos >= 0; pos--) {
            Rect srcRect = new Rect(digitW * this.digitBuffer[pos], 0, digitW * (this.digitBuffer[pos] + 1), digitH);
            Rect dstRect = new Rect(x + (numDigits - pos) * digitW, y, x + (numDigits - pos + 1) * digitW, y + digitH);
            this.drawSpriteRect(gl, tex, dims, srcRect, dstRect);
         }
      }
   }
   
   /**
    * Renders the game screen while playing: background, top bar with score and level, side walls,
    * bottom bar, aiming sprite, grid bubbles, pause button, queued bubbles and the bubble in
    * flight, in that order so later items cover earlier ones.
    */
   public final void drawPlayfield(GL10 gl) {
      int y;
      if (this.playing) {
         this.drawSprite(gl, this.backgroundTextures[0], this.uiSizes[0], 0, 0);
         // These limits are read back from sprite sizes on every frame; bounceOffWalls and
         // snapToCeiling use them, so they hold values only after a frame has been drawn.
         this.leftLimit = this.bubbleSizes[13][0];
         this.rightLimit = this.screenWidth - this.leftLimit;
         this.ceilingY = this.bubbleSizes[12][1];
         this.drawSprite(gl, this.bubbleTextures[12], this.bubbleSizes[12], 0, 0);
         // Score and level are right-aligned to x 110 and 222 and centred vertically in the top
         // bar: a 40 px bar with 14 px digits gives y 13.
         int topBaseline = (this.bubbleSizes[12][1] - this.bubbleSizes[10][1]) / 2;
         this.drawNumber(gl, this.bubbleTextures[10], this.bubbleSizes[10], this.score, 110, topBaseline, this.bubbleSizes[10][0] / 10, this.bubbleSizes[10][1], 0);
         this.drawNumber(gl, this.bubbleTextures[10], this.bubbleSizes[10], this.currentLevel, 222, topBaseline, this.bubbleSizes[10][0] / 10, this.bubbleSizes[10][1], 0);
         
         // The wall sprite is drawn once per pixel row from the top bar down, so a 480-high screen
         // under a 40 px bar issues 440 draws per side.
         for (y = this.bubbleSizes[12][1]; y < this.screenHeight; y++) {
            this.drawSprite(gl, this.bubbleTextures[13], this.bubbleSizes[13], 0, y);
         }
         
         int rightX = this.screenWidth - this.bubbleSizes[13][0];
         
         for (y = this.bubbleSizes[12][1]; y < this.screenHeight; y++) {
            this.drawSprite(gl, this.bubbleTextures[13], this.bubbleSizes[13], rightX, y);
         }
         
         int bottomY = this.screenHeight - this.bubbleSizes[11][1];
         this.drawSprite(gl, this.bubbleTextures[11], this.bubbleSizes[11], 0, bottomY);
         int texId = this.bubbleTextures[8];
         int[] dims = this.bubbleSizes[8];
         float angle = (float)this.aimAngle;
         // The aiming sprite is rotated about its centre, which works out to (centerX, centerY):
         // that point is moved to the origin in normalized coordinates, rotated by aimAngle
         // degrees about z, and moved back, with push and pop keeping the rotation off later
         // sprites.
         int originX = this.centerX - dims[0] / 2;
         int originY = this.centerY - dims[1] / 2;
         gl.glPushMatrix();
         float pivotX = 2.0F / (float)this.screenWidth * (float)(originX + dims[0] / 2) - 1.0F;
         float pivotY = 1.0F - 2.0F / (float)this.screenHeight * (float)(originY + dims[1] / 2);
         gl.glTranslatef(pivotX, pivotY, 0.0F);
         gl.glRotatef(angle, 0.0F, 0.0F, 1.0F);
         gl.glTranslatef(-pivotX, -pivotY, 0.0F);
         this.drawSprite(gl, texId, dims, originX, originY);
         gl.glPopMatrix();
         
         for (int row = 0; row < 12; row++) {
            for (int col = row % 2; col < 8; col++) {
               Cell cell = this.cells[row][col];
               // Only occupied cells with colour up to 22 are drawn; the colour is also the index
               // into bubbleTextures and bubbleSizes.
               if (cell.occupied && cell.color <= 22) {
                  this.drawSprite(gl, this.bubbleTextures[cell.color], this.bubbleSizes[cell.color], cell.x, cell.y);
               }
            }
         }
         // Drawing feeds input here: while bonusFlag is 1, each frame sets fired to 1, and
         // onTouchEvent launches nothing while fired is nonzero.
         if (this.bonusFlag == 1) {
            this.fired = 1;
         }
         
         // Pause button 3 px in from the bottom-right corner, the same rectangle the play-state
         // touch test uses.
         int pauseX = this.screenWidth - this.uiSizes[3][0] - 3;
         int pauseY = this.screenHeight - this.uiSizes[3][1] - 3;
         this.drawSprite(gl, this.backgroundTextures[3], this.uiSizes[3], pauseX, pauseY);
         
         for (int i = 0; i < this.movingBubbles.size(); i++) {
            Bubble bubble = (Bubble)this.movingBubbles.get(i);
            if (bubble != null) {
               int texturId = this.bubbleTextures[bubble.color];
               int[] szDims = this.bubbleSizes[bubble.color];
               this.drawSprite(gl, texturId, szDims, bubble.x, bubble.y);
            }
         }
         
         if (this.flying) {
            int texturId = this.bubbleTextures[this.shooter.color];
            int[] szDims = this.bubbleSizes[this.shooter.color];
            // The flying bubble is placed by its centre, offset by 12 so a 24 px sprite sits
            // centred on it.
            this.drawSprite(gl, texturId, szDims, this.shooter.centerX - 12, this.shooter.centerY - 12);
         }
      }
   }
    
   /**
    * Resets and fills the grid for a zero-based level index; an index outside the level set
    * changes nothing. All 96 cells are cleared first with ids 1 to 96 in row-major order, so ids
    * are unique for the markedIds sets used by enqueueCell and collectSameColor.
    */
   public final void loadLevel(int level) {
      Cell[][] cells = this.cells;
      if (level >= 0 && level < this.levelSet.levels.size()) {
         int idCounter = 0;
         
         int row;
         int col;
         Cell c;
         for (row = 0; row < 12; row++) {
            for (col = 0; col < 8; col++) {
               c = cells[row][col];
               ++idCounter;
               c.id = idCounter;
               c.shifted = 0;
               c.x = 0;
               c.y = 0;
               c.centerX = 0;
               c.centerY = 0;
               c.occupied = false;
               c.row = row;
               c.col = col;
               c.marked = false;
               c.locked = 0;
               c.color = -1;
            }
         }
         
         for (row = 0; row < 12; row++) {
            for (col = row % 2; col < 8; col++) {
               c = cells[row][col];
               // x = 22 + 24 * col, 12 px less on odd rows, y = 26 + 22 * row, centre 12 px
               // further on each axis. Row 1, column 1 lands at x 34, y 48, centre (46, 60); rows
               // are 22 px apart, closer than the 24 px bubble width, so rows interlock.
               c.x = 22 + col * 24 - row % 2 * 12;
               c.y = 26 + row * 22;
               c.centerX = c.x + 12;
               c.centerY = 38 + row * 22;
            }
         }
         
         LevelSet levelSet = this.levelSet;
         levelSet.loadedIndex = level;
         Vector<byte[][]> levels = levelSet.levels;
         this.levelData = level < levels.size() ? levels.get(levelSet.loadedIndex) : null;
         
         for (row = 0; row < 12; row++) {
            for (col = row % 2; col < 8; col++) {
               c = cells[row][col];
               // Level bytes are signed, so -1 stays -1 for an empty cell; other values become
               // colours flagged occupied and marked and registered with addColor. availableColors
               // is not cleared here, so earlier entries stay until refreshColorList prunes them.
               c.color = this.levelData[row][col];
               if (row % 2 != 0) {
                  c.shifted = 1;
               }
               if (c.color != -1) {
                  c.occupied = true;
                  c.marked = true;
               }
               if (c.color != -1) {
                  this.addColor(c.color);
               }
            }
         }
      }
   }
   
   // Sheet layout: table length, image byte sizes, unused table slots, then the encoded images.
   public final void loadTextureSheet(GL10 gl, int rawRes, int[] textureIds, int[][] dims, int count) {
      InputStream stream = this.getContext().getResources().openRawResource(rawRes);
      // The leading integer counts table entries; count sizes are read, then the other totalSize -
      // count entries of 4 bytes each are skipped so the first image starts right after the table.
      // A 12-entry table holding 10 images skips 8 bytes.
      int totalSize = readBigEndianInt(stream);
      int[] sizes = new int[count];
      
      for (int i = 0; i < count; i++) {
         sizes[i] = readBigEndianInt(stream);
      }
      
      try {
         stream.skip((long)((totalSize - count) * 4));
      } catch (Exception e) {
      }
      
      for (int i = 0; i < count; i++) {
         // Each image gets a fresh buffer filled by one read call; bytesRead, not the buffer
         // length, bounds the decode, and a failed read leaves it 0.
         this.rawBytes = new byte[sizes[i]];
         int bytesRead = 0;
         
         try {
            bytesRead = stream.read(this.rawBytes);
         } catch (Exception e) {
         }
         
         try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            
            try {
               // inScaled is set through reflection so a missing field only skips the assignment;
               // with it false the decoder keeps the stored pixel size instead of scaling for
               // screen density.
               Field inScaledField = options.getClass().getField("inScaled");
               inScaledField.set(options, false);
            } catch (Exception e) {
            }
            
            options.inDither = true;
            Bitmap bitmap = BitmapFactory.decodeByteArray(this.rawBytes, 0, bytesRead, options);
            // dims keeps the decoded size, which the draw methods use as the on-screen size in
            // game units; only the texture is resized below.
            dims[i][0] = bitmap.getWidth();
            dims[i][1] = bitmap.getHeight();
            // The new texture id is written into textureIds at offset i, pairing it with dims[i].
            gl.glGenTextures(1, textureIds, i);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[i]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            
            // Texture size follows device pixels, bitmap size times scale, rounded up to a power
            // of two unless already one, since (n - 1) & n is zero only for powers of two. A 100
            // px image at scale 1.5 becomes 150, then 256.
            int texWidth = Math.round((float)bitmap.getWidth() * this.scale);
            if ((texWidth - 1 & texWidth) != 0) {
               texWidth = nextPowerOfTwo(texWidth);
            }
            
            int texHeight = Math.round((float)bitmap.getHeight() * this.scale);
            if ((texHeight - 1 & texHeight) != 0) {
               texHeight = nextPowerOfTwo(texHeight);
            }
            
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, texWidth, texHeight, true);
            bitmap.recycle();
            // GL keeps its own copy of the uploaded pixels, so both bitmaps are recycled. A decode
            // failure throws inside this try and skips only that image, leaving its dims and
            // texture id unchanged.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, scaled, 0);
            scaled.recycle();
         } catch (Exception e) {
         }
      }
      
      try {
         stream.close();
      } catch (Exception e) {
      }
      
      this.rawBytes = null;
   }
   
   
   /**
    * Banner height is multiplied by display density to get pixels; metrics is read only in this
    * branch, and screens narrower than 320 or shorter than 370 keep the full size.
    */
   @Override
   public final void onMeasure(int widthSpec, int heightSpec) {
      int width = View.MeasureSpec.getSize(widthSpec);
      int height = View.MeasureSpec.getSize(heightSpec);
      
      if (width >= 320 && height >= 370) {
         // reserve space below the view on larger screens
         this.setMeasuredDimension(width, height - (int)(this.metrics.density * AdSize.BANNER.height));
      } else {
         this.setMeasuredDimension(width, height);
      }
   }
   
   
   /**
    * Handles only ACTION_DOWN and returns true for every event, so the view keeps receiving the
    * gesture. The touch is mapped to game units by removing originX/originY and dividing by scale,
    * then dispatched on state. Most branches hit-test rectangles laid out as drawScreen draws
    * them, with strict inequalities so the border pixels themselves miss.
    */
   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      SoundPlayer[] sounds = this.soundEffects;
      
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         int x = (int)((event.getX() - (float)this.originX) / this.scale);
         int y = (int)((event.getY() - (float)this.originY) / this.scale);
         int state = this.state;
         
         int col;
         int ow;
         int oh;
         int row;
         int i;
         int col2;
         int pageBase;
         int startY;
         int startX;
         int boxX;
         int spacing;
         SoundPlayer activeMusic;
         int btn1X;
         int btn1Y;
         int btn2Y;
         int btn3Y;
         int btn4Y;
         int iconY1;
         int iconY3;
         switch(state)
         {
         // Any tap on the splash screen opens the main menu.
         case 1:
            this.setState(3);
            break;
             
         case 2:
         case 6:
         case 7:
         case 8:
            this.handleBackButton(x, y);
            break;
             
         case 3:
            // Four buttons centred horizontally, their centres at 2/7 to 5/7 of the screen height,
            // as drawScreen case 3 places them.
            btn1X = (this.screenWidth - this.uiSizes[6][0]) / 2;
            spacing = this.screenHeight / 7;
            btn1Y = 2 * spacing - this.uiSizes[6][1] / 2;
            btn2Y = 3 * spacing - this.uiSizes[6][1] / 2;
            btn3Y = 4 * spacing - this.uiSizes[6][1] / 2;
            btn4Y = 5 * spacing - this.uiSizes[6][1] / 2;
            
            if (x > btn1X && y > btn1Y && x < btn1X + this.uiSizes[6][0] && y < btn1Y + this.uiSizes[6][1])
            {
               // With no level recorded the saved level is offered, otherwise the one after
               // maxLevel, and the grid opens on the page holding it: maxLevel 17 gives
               // currentLevel 18, pageIndex 1 and selectedLevel 15. Score and all bubble lists are
               // emptied before the level grid (14) appears.
               this.currentLevel = this.maxLevel == 0 ? this.savedLevel : this.maxLevel + 1;
               
               this.selectedLevel = 15 * (this.pageIndex = (this.currentLevel - 1) / 15);
               this.score = 0;
               this.movingBubbles.clear();
               this.availableColors.clear();
               this.stuckBubbles.clear();
               this.matchQueue.clear();
               // previousState is written before setState, so setState sees the menu as the
               // previous screen and keeps the texture arrays.
               this.previousState = state;
               this.setState(14);
               this.playSound(0);
            }
            else if (x > btn1X && y > btn2Y && x < btn1X + this.uiSizes[6][0] && y < btn2Y + this.uiSizes[6][1])
            {
               this.previousState = state;
               this.setState(9);
               this.playSound(0);
            }
            else if (x > btn1X && y > btn3Y && x < btn1X + this.uiSizes[6][0] && y < btn3Y + this.uiSizes[6][1])
            {
               this.previousState = state;
               this.setState(6);
               this.playSound(0);
            }
            else if (x > btn1X && y > btn4Y && x < btn1X + this.uiSizes[6][0] && y < btn4Y + this.uiSizes[6][1])
            {
               this.previousState = state;
               this.setState(8);
               this.playSound(0);
            }
            
            // Bottom-corner buttons 5 px in from the edges: the left one opens the confirm dialog
            // with the menu as return state, the right one opens panel 10.
            boxX = this.screenHeight - this.uiSizes[2][1] - 5;
            if (x > 5 && y > boxX && x < this.uiSizes[11][0] + 5 && y < boxX + this.uiSizes[11][1])
            {
               this.previousState = 3;
               this.setState(12);
               this.playSound(0);
            }
            else if (x > this.screenWidth - this.uiSizes[11][0] - 5 && y > boxX && x < this.screenWidth - 5 && y < boxX + this.uiSizes[11][1])
            {
               this.previousState = 3;
               this.setState(10);
               this.playSound(0);
            }
            break;
             
         case 4:
            ow = this.screenWidth - this.uiSizes[3][0] - 3;
            oh = this.screenHeight - this.uiSizes[3][1] - 3;
            // previousState 4 tells the pause menu and its sub-screens that play was running.
            if (x > ow && y > oh && x < ow + this.uiSizes[3][0] && y < oh + this.uiSizes[3][1])
            {
               this.previousState = 4;
               this.pauseRequested = true;
               this.setState(11);
               this.playSound(0);
               break;
            }
             
            // Taps below the launcher centre are ignored, so only upward shots are aimed.
            if (y > this.centerY) {
               break;
            }
             
            // Angle in degrees with y flipped: 0 right, 90 straight up, 180 left; a tap 50 px left
            // of and 50 px above the launcher gives 135.
            col = (int)Math.toDegrees(Math.atan2((double)(this.centerY - y), (double)(x - this.centerX)));
            this.aimAngle = col;
            // Angles up to 90 head for the right wall (phase 2), larger ones for the left (phase
            // 1), as bounceOffWalls expects. prepareBubbles(false) replaces the blank shooter with
            // the ready bubble unless the queue holds exactly one entry, and cursorX, cursorY and
            // animTick restart the flight at the launcher.
            if (!this.flying && this.fired == 0)
            {
               this.direction = -1;
               this.lastAngle = col;
               if (this.lastAngle <= 90) {
                  this.launchPhase = 2;
               } else if (this.lastAngle > 90) {
                  this.launchPhase = 1;
               }
               this.shooter = new Bubble();
               this.prepareBubbles(false);
               this.cursorX = this.screenWidth / 2;
               this.cursorY = this.screenHeight - this.bubbleSizes[11][1] - this.bubbleSizes[0][1] / 2;
               this.animTick = 0;
               this.flying = true;
               this.playSound(3);
            }
            break;
             
         case 5:
            this.handleBackButton(x, y);
            break;
             
         case 9:
            // Option rows sit a quarter, a half and three quarters of the way down the panel body
            // below the title strip, 35 px in from the panel's left edge, as drawScreen case 9
            // places the icons.
            row = (this.screenHeight - this.uiSizes[4][1]) / 2;
            oh = row + this.uiSizes[6][1] / 2;
            ow = (this.screenWidth - this.uiSizes[4][0]) / 2 + 35;
            spacing = this.uiSizes[4][1] - this.uiSizes[6][1] / 2;
            btn1Y = oh + spacing / 4 - this.smallIconSizes[0][1] / 2;
            btn2Y = oh + spacing / 2 - this.smallIconSizes[1][1] / 2;
            iconY3 = oh + spacing / 4 * 3 - this.smallIconSizes[2][1] / 2;
            
            if (x > ow && y > btn1Y && x < ow + this.smallIconSizes[0][0] && y < btn1Y + this.smallIconSizes[0][1])
            {
               // Music toggle: setting 1 turns music off by releasing the music player and
               // dropping the reference, setting 0 calls playMusic. The click sound depends only
               // on option 1.
               if (this.optionStates[0] == 1)
               {
                  this.optionStates[0] = 0;
                  this.playSound(0);
                  this.playMusic();
               }
               else
               {
                  this.optionStates[0] = 1;
                  this.playSound(0);
                  activeMusic = sounds[6];
                  if (activeMusic != null)
                  {
                     try
                     {
                        if (activeMusic.mediaPlayer != null)
                        {
                           activeMusic.mediaPlayer.release();
                           activeMusic.mediaPlayer = null;
                        }
                     }
                     catch (Exception e) {
                     }
                  }
               }
               break;
            }
            
            if(x > ow && y > btn2Y && x < ow + this.smallIconSizes[1][0] && y < btn2Y + this.smallIconSizes[1][1])
            {
               // The click plays after the flag changes, so it is heard when sound is switched on
               // and silent when switched off.
               if (this.optionStates[1] == 1)
               {
                  this.optionStates[1] = 0;
                  this.playSound(0);
               }
               else
               {
                  this.optionStates[1] = 1;
                  this.playSound(0);
               }
            }
            else if(x > ow && y > iconY3 && x < ow + this.smallIconSizes[2][0] && y < iconY3 + this.smallIconSizes[2][1])
            {
               // Switching vibration back on (0) vibrates 150 ms through vibrate(), which reads
               // the flag just set.
               if (this.optionStates[2] == 1)
               {
                  this.optionStates[2] = 0;
                  this.playSound(0);
                  this.vibrate(150);
               }
               else
               {
                  this.optionStates[2] = 1;
                  this.playSound(0);
               }
            }
            else
            {
               // Taps outside the three rows fall through to the back button.
               this.handleBackButton(x, y);
            }
            break;
             
         case 10:
            // Panel 10 has only a back button and it returns to the main menu regardless of
            // previousState.
            oh = this.screenHeight - this.uiSizes[1][1] - 5;
            if (x > 5 && y > oh && x < this.uiSizes[1][0] + 5 && y < oh + this.uiSizes[1][1])
            {
               this.setState(3);
               this.playSound(0);
            }
            break;
             
         case 11:
            // Pause menu buttons sit 80, 130 and 180 px below the panel top, matching drawScreen
            // case 11.
            spacing = (this.screenHeight - this.uiSizes[4][1]) / 2;
            btn1X = (this.screenWidth - this.uiSizes[6][0]) / 2;
            btn1Y = spacing + 80;
            
            if(x > btn1X && y > btn1Y && x < btn1X + this.uiSizes[6][0] && y < btn1Y + this.uiSizes[6][1])
            {
               // Resume writes state directly instead of calling setState, so no texture arrays
               // are dropped; showDialog turns true, which the confirm and result screens need
               // before drawing.
               this.state = 4;
               this.previousState = -1;
               this.showDialog = true;
               this.playSound(0);
            }
            else if (x > btn1X && y > spacing + 130 && x < btn1X + this.uiSizes[6][0] && y < spacing + 130 + this.uiSizes[6][1])
            {
               // Options and the confirm dialog record 11 as their return state, so their back
               // buttons reopen this menu.
               this.previousState = 11;
               this.setState(9);
               this.playSound(0);
            }
            else if (x > btn1X && y > spacing + 180 && x < btn1X + this.uiSizes[6][0] && y < spacing + 180 + this.uiSizes[6][1])
            {
               this.previousState = 11;
               this.setState(12);
               this.playSound(0);
            }
            break;
             
         case 12:
            // The first dialog button sits 22 px below image 3 of the dialog set and the second 22
            // px below the first, matching drawScreen case 12.
            iconY1 = (this.screenHeight - this.uiSizes[4][1]) / 2 + 80;
            spacing = iconY1 + this.dialogSizes[3][1] + 22;
            btn1X = (this.screenWidth - this.uiSizes[6][0]) / 2;
            btn1Y = spacing + this.uiSizes[6][1] + 22;
            
            if(x > btn1X && y > spacing && x < btn1X + this.uiSizes[6][0] && y < spacing + this.uiSizes[6][1])
            {
               // Coming from the pause menu, the first button abandons the game: play stops, music
               // is released and restarted if enabled, the shot is cleared and the aim returns to
               // straight up (90).
               if (this.previousState == 11)
               {
                  this.previousState = -1;
                  this.playing = false;
                  this.setState(3);
                  if (this.optionStates[0] == 0)
                  {
                     activeMusic = sounds[6];
                     if (activeMusic != null)
                     {
                        try
                        {
                           if (activeMusic.mediaPlayer != null)
                           {
                              activeMusic.mediaPlayer.release();
                              activeMusic.mediaPlayer = null;
                           }
                        }
                        catch (Exception e) {
                        }
                     }
                     
                     this.playMusic();
                  }
                  
                  this.flying = false;
                  this.shooter = null;
                  this.aimAngle = 90;
                  this.playSound(0);
                  break;
               }
               
               // From any other screen, the first button releases the music and finishes the
               // hosting activity; the cast requires the context to be that activity class.
               activeMusic = sounds[6];
               if (activeMusic != null) {
                  try {
                     if (activeMusic.mediaPlayer != null) {
                        activeMusic.mediaPlayer.release();
                        activeMusic.mediaPlayer = null;
                     }
                  } catch (Exception e) {
                  }
               }
               
               ((BubbleShooter)this.getContext()).finish();
            } else if (x > btn1X && y > btn1Y && x < btn1X + this.uiSizes[6][0] && y < btn1Y + this.uiSizes[6][1]) {
               // The second button returns to the recorded screen and clears the record.
               this.setState(this.previousState);
               this.previousState = -1;
               this.playSound(0);
            }
            break;
             
         case 14:
            // Page arrows are vertically centred on each side, 5 px from the edges.
            pageBase = this.screenHeight;
            startX = this.pageButtonSizes[2][1];
            startY = (pageBase - startX) / 2;
            boxX = this.screenWidth - this.pageButtonSizes[2][0] - 5;
            // Cleared first so arrow taps and empty space start no level.
            this.selectedLevel = 0;
            
            if (x > 5 && y > startY && x < this.pageButtonSizes[2][0] + 5 && y < startY + this.pageButtonSizes[2][1])
            {
               if (this.pageIndex > 0) {
                  --this.pageIndex;
               }
            }
            else if (x > boxX && y > startY && x < boxX + this.pageButtonSizes[2][0] && y < startY + this.pageButtonSizes[2][1])
            {
               // Next page is allowed while pageIndex is at most levels / 15 - 1: with 40 levels
               // that allows pages 0 to 2, the last showing levels 31 to 40.
               if (this.pageIndex <= this.levelSet.levels.size() / 15 - 1) {
                  ++this.pageIndex;
               }
            }
            else
            {
               for(i = 1; i < 6; ++i)
               {
                  for(col2 = 1; col2 < 4; ++col2)
                  {
                     // Level buttons form 5 rows of 3, centred at quarters of the width and sixths
                     // of the height as drawScreen case 14 draws them. Numbers are 1-based: page
                     // 1, row 2, column 3 is 15 + 3 + 3 = 21. break leaves only the inner loop.
                     int buttonX = this.screenWidth / 4 * col2 - this.pageButtonSizes[0][0] / 2;
                     int buttonY = this.screenHeight / 6 * i - this.pageButtonSizes[0][1] / 2;
                     
                     if (x > buttonX && y > buttonY && x < buttonX + this.pageButtonSizes[0][0] && y < buttonY + this.pageButtonSizes[0][1])
                     {
                        this.selectedLevel = 15 * this.pageIndex + 3 * (i - 1) + col2;
                        break;
                     }
                  }
               }
            }
            
            // Only drawn levels up to currentLevel can be started. loadLevel takes the zero-based index.
            if (this.selectedLevel <= this.currentLevel && this.selectedLevel != 0 && this.selectedLevel <= this.levelSet.levels.size())
            {
               // The grid is loaded, prepareBubbles(true) fills the launcher queue, and the
               // launcher centre is set above the bottom bar, the same point a launch uses as
               // cursor start.
               this.currentLevel = this.selectedLevel;
               this.loadLevel(this.selectedLevel - 1);
               this.shooter = new Bubble();
               this.prepareBubbles(true);
               this.centerX = this.screenWidth / 2;
               this.centerY = this.screenHeight - this.bubbleSizes[11][1] - this.bubbleSizes[0][1] / 2;
               this.playing = true;
               this.setState(4);
               this.playSound(0);
            }
            break;
            
         default:
            break;
         }
      }
        
      return true;
   }
   
   /**
    * Keeps the launcher queue at a ready bubble (index 0) and a preview (index 1). With first true
    * it adds the ready bubble just above the bottom bar. Either way a new preview is appended
    * inside the bottom bar, 2 px below its top edge, so the queue ends with two entries in both
    * paths shown. Synchronized on the view.
    */
   public final synchronized void prepareBubbles(boolean first) {
      if (first) {
         ArrayList colorList = this.availableColors;
         int colorCount = colorList.size();
         int selectedColor = colorCount == 0 ? 0 : ((Bubble)colorList.get(this.random.nextInt(colorCount))).color;
         
         Bubble bubble = new Bubble();
         bubble.color = selectedColor;
         bubble.x = this.screenWidth / 2 - this.bubbleSizes[0][0] / 2;
         bubble.y = this.screenHeight - this.bubbleSizes[11][1] - this.bubbleSizes[0][1];
         bubble.centerX = this.screenWidth / 2;
         bubble.centerY = this.screenHeight - this.bubbleSizes[11][1] - this.bubbleSizes[0][1] / 2;
         bubble.radius = 12;
         
         this.movingBubbles.add(bubble);
      } else if (this.movingBubbles.size() != 1) {
         // Colours are pruned first, then entry 0 becomes shooter and entry 1 moves up to the
         // ready position. With exactly one entry this step is skipped and only a preview is
         // added; an empty queue makes get(0) throw.
         this.refreshColorList();
         this.shooter = (Bubble)this.movingBubbles.get(0);
         
         Bubble bubble = (Bubble)this.movingBubbles.get(1);
         bubble.y = this.screenHeight - this.bubbleSizes[11][1] - this.bubbleSizes[0][1];
         bubble.centerY = this.screenHeight - this.bubbleSizes[11][1] - this.bubbleSizes[0][1] / 2;
         
         this.movingBubbles.remove(0);
      }
      
      ArrayList colorList = this.availableColors;
      int colorCount = colorList.size();
      // Colours are drawn uniformly from availableColors, or 0 when it is empty: with colours 3, 5
      // and 7 each has a one-in-three chance.
      int selectedColor = colorCount == 0 ? 0 : ((Bubble)colorList.get(this.random.nextInt(colorCount))).color;
      
      Bubble newBubble = new Bubble();
      newBubble.color = selectedColor;
      newBubble.x = this.screenWidth / 2 - this.bubbleSizes[0][0] / 2;
      newBubble.y = this.screenHeight - this.bubbleSizes[11][1] + 2;
      newBubble.centerX = this.screenWidth / 2;
      newBubble.centerY = this.screenHeight - this.bubbleSizes[11][1] - this.bubbleSizes[0][1] / 2;
      newBubble.radius = 12;
      
      this.movingBubbles.add(newBubble);
   }
    
   /**
    * Tries to land the shooter in (row, col) and reports whether it did, so checkCollision can try
    * its next candidate. Out-of-range or occupied cells return false and change nothing. On
    * success the cell takes the shooter colour, a copy joins stuckBubbles, flight ends and shooter
    * becomes null, so shooter must be set before each call.
    */
   public final boolean placeBubble(int row, int col) {
      if (row >= 0 && row < 12 && col >= 0 && col < 8) {
         Cell cell = this.cells[row][col];
         if (!cell.occupied) {
            int color = this.shooter.color;
            cell.color = color;
            cell.occupied = true;
            
            Cell newCell = new Cell();
            newCell.id = cell.id;
            newCell.color = color;
            newCell.centerX = cell.centerX;
            newCell.centerY = cell.centerY;
            newCell.x = cell.x;
            newCell.y = cell.y;
            newCell.shifted = cell.shifted;
            newCell.row = cell.row;
            newCell.col = cell.col;
            newCell.occupied = true;
            
            this.stuckBubbles.add(newCell);
            
            // levelLost is set when the new bubble lands at or below lossRow.
            if (row >= this.lossRow) {
               this.levelLost = true;
            }
            
            this.flying = false;
            this.shooter = null;
            return true;
         }
      }
      
      return false;
   }
   
   /**
    * The index is also the sound id passed on; nothing plays while option 1 is 1. Effects pass 0
    * as the last argument, playMusic passes 1.
    */
   public final void playSound(int index) {
      if (this.optionStates[1] == 0) {
         this.soundEffects[index].playSound(this.getContext(), index, 0);
      }
   }
   
   /**
    * Shared back button 5 px from the bottom-left corner; it returns to previousState and resets
    * it to -1. If previousState is already -1 the view moves to state -1, which neither drawScreen
    * nor onTouchEvent handles.
    */
   public final void handleBackButton(int x, int y) {
      int oh = this.screenHeight - this.uiSizes[1][1] - 5;
      if (x > 5 && y > oh && x < this.uiSizes[1][0] + 5 && y < oh + this.uiSizes[1][1])
      {
         this.setState(this.previousState);
         this.previousState = -1;
         this.playSound(0);
      }
   }
   
   /**
    * Starts sound 6 only while option 0 is 0.
    */
   public final void playMusic() {
      if (this.optionStates[0] == 0) {
         this.soundEffects[6].playSound(this.getContext(), 6, 1);
      }
   }
   
   /**
    * Draws the screen for the current state; these positions are the ones onTouchEvent hit-tests.
    * States 2, 5, 7 and any other unlisted value draw nothing.
    */
   public final void drawScreen(GL10 gl) {
      int sx;
      int sy;
      int sy2;
      switch(this.state)
      {
      case 1:
         this.drawSprite(gl, this.backgroundTextures[0], this.uiSizes[0], 0, 0);
         this.drawSprite(gl, this.titleTextures[0], this.splashSizes[0], 0, 0);
         break;
            
      case 2:
      case 5:
      default:
         return;
            
      case 3: {
         this.drawSprite(gl, this.backgroundTextures[0], this.uiSizes[0], 0, 0);
         // Four button frames at 2/7 to 5/7 of the height with their labels centred inside, plus
         // two corner buttons 5 px above the bottom.
         sx = (this.screenWidth - this.uiSizes[6][0]) / 2;
         sy = this.screenHeight / 7;
         sy2 = 2 * sy - this.uiSizes[6][1] / 2;
         int sy3 = 3 * sy - this.uiSizes[6][1] / 2;
         int sy4 = 4 * sy - this.uiSizes[6][1] / 2;
         int sy5 = 5 * sy - this.uiSizes[6][1] / 2;
         this.drawSprite(gl, this.backgroundTextures[6], this.uiSizes[6], sx, sy2);
         this.drawSprite(gl, this.backgroundTextures[7], this.uiSizes[7], (this.screenWidth - this.uiSizes[7][0]) / 2, sy2 + (this.uiSizes[6][1] - this.uiSizes[7][1]) / 2);
         this.drawSprite(gl, this.backgroundTextures[6], this.uiSizes[6], sx, sy3);
         this.drawSprite(gl, this.backgroundTextures[8], this.uiSizes[8], (this.screenWidth - this.uiSizes[8][0]) / 2, sy3 + (this.uiSizes[6][1] - this.uiSizes[8][1]) / 2);
         this.drawSprite(gl, this.backgroundTextures[6], this.uiSizes[6], sx, sy4);
         this.drawSprite(gl, this.backgroundTextures[9], this.uiSizes[9], (this.screenWidth - this.uiSizes[9][0]) / 2, sy4 + (this.uiSizes[6][1] - this.uiSizes[9][1]) / 2);
         this.drawSprite(gl, this.backgroundTextures[6], this.uiSizes[6], sx, sy5);
         this.drawSprite(gl, this.backgroundTextures[10], this.uiSizes[10], (this.screenWidth - this.uiSizes[10][0]) / 2, sy5 + (this.uiSizes[6][1] - this.uiSizes[10][1]) / 2);
         sy = this.screenHeight - this.uiSizes[2][1] - 5;
         this.drawSprite(gl, this.backgroundTextures[2], this.uiSizes[2], 5, sy);
         this.drawSprite(gl, this.backgroundTextures[11], this.uiSizes[11], this.screenWidth - this.uiSizes[11][0] - 5, sy);
         break;
      }
            
      case 4:
         this.drawPlayfield(gl);
         break;
            
      case 6:
         this.drawSprite(gl, this.backgroundTextures[0], this.uiSizes[0], 0, 0);
         // Record panel titled with the third menu button's label; the best level and best score
         // are centred under their captions, each value centred vertically in a frame image (menu
         // image 0).
         sx = (this.screenWidth - this.uiSizes[4][0]) / 2;
         sy = (this.screenHeight - this.uiSizes[4][1]) / 2;
         this.drawSprite(gl, this.backgroundTextures[4], this.uiSizes[4], sx, sy);
         this.drawSprite(gl, this.backgroundTextures[9], this.uiSizes[9], (this.screenWidth - this.uiSizes[9][0]) / 2, sy + (this.uiSizes[6][1] - this.uiSizes[9][1]) / 2);
         this.drawSprite(gl, this.menuTextures[1], this.menuSizes[1], (this.screenWidth - this.menuSizes[1][0]) / 2, sy + 50);
         this.drawSprite(gl, this.menuTextures[0], this.menuSizes[0], (this.screenWidth - this.menuSizes[0][0]) / 2, sy + 50 + this.menuSizes[1][1] + 5);
         this.drawNumber(gl, this.menuTextures[3], this.menuSizes[3], this.maxLevel, this.screenWidth / 2, sy + 50 + this.menuSizes[1][1] + 5 + (this.menuSizes[0][1] - this.menuSizes[3][1]) / 2, this.menuSizes[3][0] / 10, this.menuSizes[3][1], 1);
         this.drawSprite(gl, this.menuTextures[2], this.menuSizes[2], (this.screenWidth - this.menuSizes[2][0]) / 2, sy + 50 + this.menuSizes[1][1] + 5 + this.menuSizes[0][1] + 25);
         this.drawSprite(gl, this.menuTextures[0], this.menuSizes[0], (this.screenWidth - this.menuSizes[0][0]) / 2, sy + 50 + this.menuSizes[1][1] + 5 + this.menuSizes[0][1] + 25 + this.menuSizes[2][1] + 5);
         this.drawNumber(gl, this.menuTextures[4], this.menuSizes[4], this.maxScore, this.screenWidth / 2, sy + 50 + this.menuSizes[1][1] + 5 + this.menuSizes[0][1] + 25 + this.menuSizes[2][1] + 5 + (this.menuSizes[0][1] - this.menuSizes[4][1]) / 2, this.menuSizes[4][0] / 10, this.menuSizes[4][1], 1);
         sy2 = this.screenHeight - this.uiSizes[1][1] - 5;
         this.drawSprite(gl, this.backgroundTextures[1], this.uiSizes[1], 5, sy2);
         break;
            
      case 8:
         this.drawSprite(gl, this.backgroundTextures[0], this.uiSizes[0], 0, 0);
         // Panel titled with the fourth menu button's label, with one image centred in the panel
         // and shifted 10 px down.
         sx = (this.screenWidth - this.uiSizes[4][0]) / 2;
         sy = (this.screenHeight - this.uiSizes[4][1]) / 2;
         this.drawSprite(gl, this.backgroundTextures[4], this.uiSizes[4], sx, sy);
         this.drawSprite(gl, this.backgroundTextures[10], this.uiSizes[10], (this.screenWidth - this.uiSizes[10][0]) / 2, sy + (this.uiSizes[6][1] - this.uiSizes[10][1]) / 2);
         this.drawSprite(gl, this.tinyTextures[0], this.hintSizes[0], (this.screenWidth - this.hintSizes[0][0]) / 2, sy + 10 + (this.uiSizes[4][1] - this.hintSizes[0][1]) / 2);
         sy2 = this.screenHeight - this.uiSizes[1][1] - 5;
         this.drawSprite(gl, this.backgroundTextures[1], this.uiSizes[1], 5, sy2);
         break;
            
      case 9: {
         this.drawSprite(gl, this.backgroundTextures[0], this.uiSizes[0], 0, 0);
         // Options panel titled with the second menu button's label; each row shows its icon on
         // the left and, on the right, image 4 when the option is 0 or image 3 when it is 1,
         // raised 8 px.
         sx = (this.screenWidth - this.uiSizes[4][0]) / 2;
         sy = (this.screenHeight - this.uiSizes[4][1]) / 2;
         this.drawSprite(gl, this.backgroundTextures[4], this.uiSizes[4], sx, sy);
         this.drawSprite(gl, this.backgroundTextures[8], this.uiSizes[8], (this.screenWidth - this.uiSizes[8][0]) / 2, sy + (this.uiSizes[6][1] - this.uiSizes[8][1]) / 2);
         sy2 = sy + this.uiSizes[6][1] / 2;
         int sx2 = sx + 35;
         int sy3 = this.uiSizes[4][1] - this.uiSizes[6][1] / 2;
         int sy4 = sy2 + sy3 / 4 - this.smallIconSizes[0][1] / 2;
         int sy5 = sy2 + sy3 / 2 - this.smallIconSizes[1][1] / 2;
         int sy6 = sy2 + sy3 / 4 * 3 - this.smallIconSizes[2][1] / 2;
         int checkX = sx + this.uiSizes[4][0] - this.smallIconSizes[4][0] - 35;
         this.drawSprite(gl, this.iconTextures[0], this.smallIconSizes[0], sx2, sy4);
         this.drawSprite(gl, this.iconTextures[1], this.smallIconSizes[1], sx2, sy5);
         this.drawSprite(gl, this.iconTextures[2], this.smallIconSizes[2], sx2, sy6);
         if (this.optionStates[0] == 0) {
            this.drawSprite(gl, this.iconTextures[4], this.smallIconSizes[4], checkX, sy4 - 8);
         } else if (this.optionStates[0] == 1) {
            this.drawSprite(gl, this.iconTextures[3], this.smallIconSizes[3], checkX, sy4 - 8);
         }
         
         if (this.optionStates[1] == 0) {
            this.drawSprite(gl, this.iconTextures[4], this.smallIconSizes[4], checkX, sy5 - 8);
         } else if (this.optionStates[1] == 1) {
            this.drawSprite(gl, this.iconTextures[3], this.smallIconSizes[3], checkX, sy5 - 8);
         }
         
         if (this.optionStates[2] == 0) {
            this.drawSprite(gl, this.iconTextures[4], this.smallIconSizes[4], checkX, sy6 - 8);
         } else if (this.optionStates[2] == 1) {
            this.drawSprite(gl, this.iconTextures[3], this.smallIconSizes[3], checkX, sy6 - 8);
         }
         
         sy2 = this.screenHeight - this.uiSizes[1][1] - 5;
         this.drawSprite(gl, this.backgroundTextures[1], this.uiSizes[1], 5, sy2);
         break;
      }
            
      case 10:
         this.drawSprite(gl, this.backgroundTextures[0], this.uiSizes[0], 0, 0);
         sx = (this.screenWidth - this.uiSizes[4][0]) / 2;
         sy = (this.screenHeight - this.uiSizes[4][1]) / 2;
         this.drawSprite(gl, this.backgroundTextures[4], this.uiSizes[4], sx, sy);
         this.drawSprite(gl, this.levelTextures[0], this.levelButtonSizes[0], (this.screenWidth - this.levelButtonSizes[0][0]) / 2, sy + (this.uiSizes[6][1] - this.levelButtonSizes[0][1]) / 2);
         this.drawSprite(gl, this.levelTextures[1], this.levelButtonSizes[1], (this.screenWidth - this.levelButtonSizes[1][0]) / 2, sy + (this.uiSizes[4][1] - this.levelButtonSizes[1][1]) / 2 + 10);
         sy2 = this.screenHeight - this.uiSizes[1][1] - 5;
         this.drawSprite(gl, this.backgroundTextures[1], this.uiSizes[1], 5, sy2);
         break;
            
      case 11:
         // pauseRequested is cleared the first time this panel is drawn. No background is drawn in
         // this state, only the panel and three buttons 50 px apart.
         if (this.pauseRequested) {
            this.pauseRequested = false;
         }
         
         sx = (this.screenWidth - this.uiSizes[4][0]) / 2;
         sy = (this.screenHeight - this.uiSizes[4][1]) / 2;
         this.drawSprite(gl, this.backgroundTextures[4], this.uiSizes[4], sx, sy);
         this.drawSprite(gl, this.optionTextures[0], this.textSizes[0], (this.screenWidth - this.textSizes[0][0]) / 2, sy + (this.uiSizes[6][1] - this.textSizes[0][1]) / 2);
         this.drawSprite(gl, this.backgroundTextures[6], this.uiSizes[6], (this.screenWidth - this.uiSizes[6][0]) / 2, sy + 80);
         this.drawSprite(gl, this.optionTextures[1], this.textSizes[1], (this.screenWidth - this.textSizes[1][0]) / 2, sy + 80 + (this.uiSizes[6][1] - this.textSizes[1][1]) / 2);
         this.drawSprite(gl, this.backgroundTextures[6], this.uiSizes[6], (this.screenWidth - this.uiSizes[6][0]) / 2, sy + 80 + 50);
         this.drawSprite(gl, this.backgroundTextures[8], this.uiSizes[8], (this.screenWidth - this.uiSizes[8][0]) / 2, sy + 80 + 50 + (this.uiSizes[6][1] - this.uiSizes[8][1]) / 2);
         this.drawSprite(gl, this.backgroundTextures[6], this.uiSizes[6], (this.screenWidth - this.uiSizes[6][0]) / 2, sy + 80 + 100);
         this.drawSprite(gl, this.optionTextures[2], this.textSizes[2], (this.screenWidth - this.textSizes[2][0]) / 2, sy + 80 + 100 + (this.uiSizes[6][1] - this.textSizes[2][1]) / 2);
         break;
            
      case 12:
         // The confirm dialog is drawn only while showDialog is true; its layout arithmetic
         // matches onTouchEvent case 12.
         if (this.showDialog) {
            this.drawSprite(gl, this.backgroundTextures[0], this.uiSizes[0], 0, 0);
            sx = (this.screenWidth - this.uiSizes[4][0]) / 2;
            sy = (this.screenHeight - this.uiSizes[4][1]) / 2;
            int sx2 = sy + 80;
            sy2 = sx2 + this.dialogSizes[3][1] + 22;
            int sx3 = (this.screenWidth - this.uiSizes[6][0]) / 2;
            int sy7 = sy2 + this.uiSizes[6][1] + 22;
            int fontX = (this.screenWidth - this.dialogSizes[1][0]) / 2;
            int fontY = sy2 + (this.uiSizes[6][1] - this.dialogSizes[1][1]) / 2;
            int fontX2 = (this.screenWidth - this.dialogSizes[2][0]) / 2;
            int fontY2 = sy7 + (this.uiSizes[6][1] - this.dialogSizes[1][1]) / 2;
            this.drawSprite(gl, this.backgroundTextures[4], this.uiSizes[4], sx, sy);
            this.drawSprite(gl, this.dialogTextures[0], this.dialogSizes[0], (this.screenWidth - this.dialogSizes[0][0]) / 2, sy + (this.uiSizes[6][1] - this.dialogSizes[0][1]) / 2);
            this.drawSprite(gl, this.dialogTextures[3], this.dialogSizes[3], (this.screenWidth - this.dialogSizes[3][0]) / 2, sx2);
            this.drawSprite(gl, this.backgroundTextures[6], this.uiSizes[6], sx3, sy2);
            this.drawSprite(gl, this.dialogTextures[1], this.dialogSizes[1], fontX, fontY);
            this.drawSprite(gl, this.backgroundTextures[6], this.uiSizes[6], sx3, sy7);
            this.drawSprite(gl, this.dialogTextures[2], this.dialogSizes[2], fontX2, fontY2);
         }
         break;
            
      case 13:
         if (this.showDialog) {
            this.drawPlayfield(gl);
            sx = (this.screenWidth - this.resultSizes[2][0]) / 2;
            sy = (this.screenHeight - this.resultSizes[2][1]) / 2;
            int sx2;
            // resultKind 1 shows image 4 when lossCount is 3 and image 0 otherwise, resultKind 2
            // shows image 1, each centred on the panel's top edge; shownScore is centred a quarter
            // panel width right of the screen centre, 46 px below the panel top.
            if (this.resultKind == 1) {
               if (this.lossCount == 3) {
                  sx2 = (this.screenWidth - this.resultSizes[4][0]) / 2;
                  sy2 = sy - this.resultSizes[4][1] / 2;
                  this.drawSprite(gl, this.resultTextures[2], this.resultSizes[2], sx, sy);
                  this.drawSprite(gl, this.resultTextures[4], this.resultSizes[4], sx2, sy2);
               } else {
                  sx2 = (this.screenWidth - this.resultSizes[0][0]) / 2;
                  sy2 = sy - this.resultSizes[0][1] / 2;
                  this.drawSprite(gl, this.resultTextures[2], this.resultSizes[2], sx, sy);
                  this.drawSprite(gl, this.resultTextures[0], this.resultSizes[0], sx2, sy2);
               }
            } else if (this.resultKind == 2) {
               sx2 = (this.screenWidth - this.resultSizes[1][0]) / 2;
               sy2 = sy - this.resultSizes[1][1] / 2;
               this.drawSprite(gl, this.resultTextures[2], this.resultSizes[2], sx, sy);
               this.drawSprite(gl, this.resultTextures[1], this.resultSizes[1], sx2, sy2);
            }
            
            this.drawNumber(gl, this.resultTextures[3], this.resultSizes[3], this.shownScore, this.screenWidth / 2 + this.resultSizes[2][0] / 4, sy + 46, this.resultSizes[3][0] / 10, this.resultSizes[3][1], 1);
         }
         break;
            
      case 14: {
         this.drawSprite(gl, this.backgroundTextures[0], this.uiSizes[0], 0, 0);
         // levelNumber starts one below the page's first level, so the first button shows 15 *
         // pageIndex + 1. Levels up to currentLevel use image 1 and later ones image 0, the same
         // limit onTouchEvent applies to starting a level. Past the last level the inner loop
         // breaks, and each later row breaks at once because levelNumber keeps growing.
         int levelNumber = 15 * this.pageIndex;
         
         for(int i = 1; i < 6; ++i)
         {
            for(int col2 = 1; col2 < 4; ++col2)
            {
               sx = this.screenWidth / 4 * col2 - this.pageButtonSizes[0][0] / 2;
               sy = this.screenHeight / 6 * i - this.pageButtonSizes[0][1] / 2;
               ++levelNumber;
               if (levelNumber > this.levelSet.levels.size()) {
                  break;
               }
               
               if (this.currentLevel >= levelNumber) {
                  this.drawSprite(gl, this.levelNumberTextures[1], this.pageButtonSizes[1], sx, sy);
               } else {
                  this.drawSprite(gl, this.levelNumberTextures[0], this.pageButtonSizes[0], sx, sy);
               }
               
               this.drawNumber(gl, this.bubbleTextures[10], this.bubbleSizes[10], levelNumber, this.screenWidth / 4 * col2, this.screenHeight / 6 * i - this.bubbleSizes[10][1] / 2, this.bubbleSizes[10][0] / 10, this.bubbleSizes[10][1], 1);
            }
         }
         
         sx = this.screenHeight - this.pageButtonSizes[2][1];
         sy = sx / 2;
         sy2 = this.screenWidth - this.pageButtonSizes[2][0] - 5;
         // Each arrow is drawn only when onTouchEvent case 14 would accept a tap on it.
         if (this.pageIndex > 0) {
            this.drawSprite(gl, this.levelNumberTextures[2], this.pageButtonSizes[2], 5, sy);
         }
         
         if (this.pageIndex <= this.levelSet.levels.size() / 15 - 1) {
            this.drawSprite(gl, this.levelNumberTextures[3], this.pageButtonSizes[3], sy2, sy);
         }
         break;
      }
      }
   }
   
   /**
    * Resyncs availableColors with the grid in two passes. First each listed colour is removed
    * unless some occupied cell still has it; the iterator's remove lets the list shrink mid-scan,
    * and each check walks up to the 90 playable cells. Then colours of occupied, marked, unlocked
    * cells are added through addColor; placeBubble and snapToCeiling set occupied but leave marked
    * as it was.
    */
   public final void refreshColorList() {
      Cell[][] grid = this.cells;
      ArrayList colorList = this.availableColors;
      
      if (!colorList.isEmpty()) {
         Iterator iterator = colorList.iterator();
         while (iterator.hasNext()) {
            int color = ((Bubble)iterator.next()).color;
            boolean found = false;
            for (int row = 0; row < 12; ++row) {
               for (int col = row % 2; col < 8; ++col) {
                  Cell cell = grid[row][col];
                  if (cell.occupied && cell.color == color) {
                     found = true;
                     break;
                  }
               }
               
               if (found) {
                  break;
               }
            }
            
            if (!found) {
               iterator.remove();
            }
         }
      }
      
      for(int row = 0; row < 12; ++row) {
         for(int col = row % 2; col < 8; ++col) {
            Cell cell = grid[row][col];
            if (cell.occupied && cell.marked && cell.locked == 0) {
               this.addColor(cell.color);
            }
         }
      }
      
   }
   
   
   /**
    * Vibrates only while option 2 is 0 and the device reports a vibrator. From
    * Build.VERSION_CODES.O on, a one-shot VibrationEffect built by VibrationHelper is used; older
    * releases take the plain duration in milliseconds.
    */
   public final void vibrate(int millis) {
      if (this.optionStates[2] == 0) {
         Vibrator vibrator = (Vibrator)this.getContext().getSystemService(Context.VIBRATOR_SERVICE);
         if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               VibrationEffect effect = VibrationHelper.createOneShot(millis);
               vibrator.vibrate(effect);
            } else {
               vibrator.vibrate((long)millis);
            }
         }
      }
   }
}
