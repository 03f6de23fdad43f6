package app.bubbles.game;

import java.util.Vector;

/**
 * The game's level set, read from res/raw/levels: levels back to back, 12 rows of 8 bytes each,
 * every byte a colour 0-7 or -1 (0xFF) for an empty cell.
 */
public final class LevelSet {
    public Vector<byte[][]> levels = new Vector<>();
    // The index of the level loaded last.
    public int loadedIndex;

    public LevelSet(byte[] data) {
        for (int offset = 0; offset + 96 <= data.length; offset += 96) {
            byte[][] level = new byte[12][8];
            for (int row = 0; row < 12; row++) {
                System.arraycopy(data, offset + row * 8, level[row], 0, 8);
            }
            this.levels.add(level);
        }
    }
}
