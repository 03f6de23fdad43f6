package app.bubbles.game;

// A shot or queued bubble: x and y are the top-left corner where it is drawn.
public final class Bubble {
    public int x;
    public int y;
    public int centerX;
    public int centerY;
    public int radius;
    public int color;
    public int row;
}
