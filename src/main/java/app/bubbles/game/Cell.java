package app.bubbles.game;

// One slot of the 12 x 8 hex grid.
public final class Cell {
    public int id;
    public int row;
    public int col;
    public int color;
    public int shifted;
    public int locked;
    public int x;
    public int y;
    public int centerX;
    public int centerY;
    public boolean occupied;
    public boolean marked;
}
