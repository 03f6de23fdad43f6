// The start: runs the game under Robolectric with Host as its GL thread and touch screen, driven
// by typed commands from standard input.
package app.bubbles.host;

import app.bubbles.game.Cell;
import app.bubbles.game.GameView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Play {
    static final String USAGE = "usage: tap X Y | frames N | show | restart   (X, Y in the 240 x 320 playfield)";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Play.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Host host = new Host();
        for (String line; (line = in.readLine()) != null; ) {
            String[] word = line.trim().split("\\s+");
            try {
                if (word[0].equals("tap") && word.length == 3) {
                    host.tap(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
                    host.frames(3);
                } else if (word[0].equals("frames") && word.length == 2) {
                    host.frames(Integer.parseInt(word[1]));
                } else if (word[0].equals("show") && word.length == 1) {
                    show(host.view);
                } else if (word[0].equals("restart") && word.length == 1) {
                    host.destroy();
                    host = new Host();
                } else if (!line.isBlank()) {
                    System.out.println(USAGE);
                }
            } catch (NumberFormatException e) {
                System.out.println(USAGE);
            }
        }
        host.destroy();
    }

    public static void show(GameView view) {
        String[] names = {"", "splash", "", "main menu", "play", "", "scores", "", "help", "options", "about",
                "pause", "quit dialog", "result", "level select"};
        int[] options = view.optionStates;
        System.out.printf("state %d %s | level %d score %d | best level %d score %d%n", view.state,
                view.state < names.length ? names[view.state] : "", view.currentLevel, view.score, view.maxLevel, view.maxScore);
        System.out.printf("music %s, sound %s, vibrate %s | shot flying: %s%n", onOff(options[0]), onOff(options[1]),
                onOff(options[2]), view.flying ? "yes" : "no");
        for (int row = 0; row < 12; row++) {
            StringBuilder text = new StringBuilder(row % 2 == 0 ? " " : "  ");
            for (int col = row % 2; col < 8; col++) {
                Cell cell = view.cells[row][col];
                // '*' marks a bubble popping or falling, which shows with colour + 14.
                text.append(!cell.occupied ? '.' : cell.color >= 14 ? '*' : (char) ('0' + cell.color)).append(' ');
            }
            System.out.println(text.toString().stripTrailing());
        }
    }

    static String onOff(int option) {
        return option == 0 ? "on" : "off";
    }
}
