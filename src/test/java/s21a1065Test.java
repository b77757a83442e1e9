/*
 * Tests a JavaFX colour-guessing game by building its stage, pressing its on-screen controls and
 * reading private fields of the game object by reflection. Every UI access goes through fx, which
 * runs a Callable on the FX application thread and waits for its result. waitUntil polls a
 * condition through fx until it holds or a deadline passes. Each test starts from a fresh app and
 * stage made in showTitle, and the stage is hidden afterwards. answer picks a right or wrong
 * colour button from the question label, a canvas pixel and the word's colour.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Drives the game as a user does: start(stage) as launch calls it, then the controls on screen.
class s21a1065Test {
    /**
     * BUTTONS, BUTTON_COLORS and WORDS are parallel by index (red, green, blue), so a colour's
     * index in BUTTON_COLORS gives its button field name and its word.
     */
    private static final String[] BUTTONS = { "redButton", "greenButton", "blueButton" };
    private static final Color[] BUTTON_COLORS = { Color.rgb(255, 0, 0), Color.rgb(0, 255, 0), Color.rgb(0, 0, 255) };
    private static final String[] WORDS = { "赤", "緑", "青" };

    private s21a1065 app;
    private Stage stage;

    @BeforeAll
    static void startPlatform() {
        // Platform.startup can run only once per JVM, hence @BeforeAll; setImplicitExit(false)
        // keeps the toolkit alive when a test hides its only stage.
        Platform.startup(() -> {
        });
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void showTitle() throws Exception {
        fx(() -> {
            app = new s21a1065();
            stage = new Stage();
            app.start(stage);
            return null;
        });
    }

    @AfterEach
    void close() throws Exception {
        fx(() -> {
            stage.hide();
            return null;
        });
    }

    @Test
    void titleScreenOffersNameDifficultyAndStart() throws Exception {
        fx(() -> {
            assertTrue(texts().containsAll(List.of("脳トレ！瞬間色当て", "名前：", "むずかしさ：", "ゲームスタート▶")));
            assertEquals("ゲスト", node(TextField.class).getText());
            ComboBox<?> comboBox = node(ComboBox.class);
            assertEquals(List.of("かんたん", "ふつう", "むずかしい"), comboBox.getItems());
            assertEquals("ふつう", comboBox.getValue());
            return null;
        });
    }

    @Test
    void startShowsQuestionSquareAndCountdownOfTheDifficulty() throws Exception {
        // Each pair is a difficulty name and the seconds the countdown text must end with.
        String[][] levels = { { "かんたん", "5.0" }, { "ふつう", "3.5" }, { "むずかしい", "2.0" } };
        for (String[] level : levels) {
            // Builds a new title screen for every level, replacing the app and stage made before
            // this test.
            showTitle();
            startGame("ゲスト", level[0]);
            fx(() -> {
                assertTrue(List.of("四角", "文字").contains(this.<Label>get("questionLabel").getText()));
                assertTrue(this.<Text>get("countdownText").getText().endsWith(level[1] + "秒"), level[0]);
                // The square fills the canvas; the word on it is in another colour and names neither.
                int square = List.of(BUTTON_COLORS).indexOf(squareColor());
                int word = List.of(BUTTON_COLORS).indexOf(get("textColor"));
                assertTrue(square >= 0 && word >= 0);
                assertNotEquals(square, word);
                // The indices 0, 1 and 2 sum to 3, so this gives the remaining colour. For
                // example, a red square (0) with a blue word (2) gives WORDS[1], 緑.
                assertEquals(WORDS[3 - square - word], get("text"));
                return null;
            });
        }
    }

    @Test
    void rightColourIsCorrectWrongIsNotAndButtonsLockUntilNextQuestion() throws Exception {
        startGame("ゲスト", "ふつう");
        fx(() -> {
            answer(true).fire();
            answer(false).fire(); // locked: not scored
            // Only the first press counts, so the result still reads 正解！ even though the second
            // press gave a wrong answer.
            assertEquals("正解！", this.<Text>get("resultText").getText());
            for (String button : BUTTONS) {
                assertTrue(this.<Button>get(button).isDisabled());
            }
            return null;
        });
        // Waits up to five seconds for the red button to be enabled again, which the test treats
        // as the next question having appeared.
        waitUntil(() -> !this.<Button>get("redButton").isDisabled(), 5_000);
        fx(() -> {
            // A full-width space is the cleared result text.
            assertEquals("　", this.<Text>get("resultText").getText());
            answer(false).fire();
            assertEquals("不正解", this.<Text>get("resultText").getText());
            return null;
        });
    }

    @Test
    void wholeGameShowsNameDifficultyAndRightAnswers() throws Exception {
        startGame("太郎", "むずかしい");
        // played[0] is the number of answers given and played[1] the number that were right.
        int[] played = playToTheEnd(); // every other answer right
        assertEquals(10, played[0]);
        fx(() -> {
            assertTrue(texts().containsAll(List.of("GAMEOVER", "名前：太郎", "難易度：むずかしい", "正解数：" + played[1])),
                    texts().toString());
            return null;
        });
    }

    @Test
    void replayCountsFromZeroAndFirstGoesBackToTitle() throws Exception {
        startGame("花子", "むずかしい");
        // Answers alternate and start with a right one, so any game with at least one question
        // scores above zero.
        assertTrue(playToTheEnd()[1] > 0);
        fx(() -> {
            button("再プレイ").fire();
            assertTrue(this.<Text>get("countdownText").getText().endsWith("2.0秒"));
            return null;
        });
        waitUntil(() -> texts().contains("GAMEOVER"), 30_000); // no answers this time
        fx(() -> {
            assertTrue(texts().containsAll(List.of("名前：花子", "難易度：むずかしい", "正解数：0")), texts().toString());
            button("最初へ").fire();
            assertTrue(texts().contains("脳トレ！瞬間色当て"));
            assertEquals("ゲスト", node(TextField.class).getText());
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private void startGame(String name, String difficulty) throws Exception {
        fx(() -> {
            node(TextField.class).setText(name);
            ((ComboBox<String>) node(ComboBox.class)).setValue(difficulty);
            button("ゲームスタート▶").fire();
            return null;
        });
    }

    /** Answers each question once, right and wrong in turn, until GAMEOVER: {questions, right answers}. */
    private int[] playToTheEnd() throws Exception {
        // An array rather than locals, so the lambda run on the FX thread can update the counts.
        int[] played = { 0, 0 };
        waitUntil(() -> {
            if (texts().contains("GAMEOVER")) {
                return true;
            }
            if (!this.<Button>get("redButton").isDisabled()) {
                // Answers 0, 2, 4 and so on are right, and the odd ones are wrong. Ten answers
                // give 5 right.
                boolean right = played[0]++ % 2 == 0;
                answer(right).fire();
                played[1] += right ? 1 : 0;
            }
            return false;
        }, 60_000);
        return played;
    }

    /** The button of the colour asked for (四角: the square, 文字: the word), or one of another colour. */
    private Button answer(boolean right) throws Exception {
        // The game's own fields decide what counts as right: the square's colour is read off the
        // canvas, and the word's colour comes from textColor.
        Color asked = this.<Label>get("questionLabel").getText().equals("四角") ? squareColor() : get("textColor");
        for (int i = 0;; i++) {
            // When right is true this returns the first button whose colour equals the asked
            // colour; when false, the first one whose colour differs.
            if (BUTTON_COLORS[i].equals(asked) == right) {
                return get(BUTTONS[i]);
            }
        }
    }

    private Color squareColor() throws Exception {
        // Pixel (2, 2) sits near the corner, where the square fills the canvas and the centred
        // word is taken not to reach.
        return this.<Canvas>get("canvas").snapshot(null, null).getPixelReader().getColor(2, 2);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String name) throws Exception {
        // getDeclaredField sees only fields declared in s21a1065 itself, and throws
        // NoSuchFieldException when the name is absent.
        Field field = s21a1065.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(app);
    }

    /**
     * Pre-order depth-first walk: each child is added before its descendants, so node() and
     * button() return the first match in that order.
     */
    private List<Node> nodes(Parent parent, List<Node> found) {
        for (Node child : parent.getChildrenUnmodifiable()) {
            found.add(child);
            if (child instanceof Parent) {
                nodes((Parent) child, found);
            }
        }
        return found;
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Only Labeled nodes (labels, buttons and the like) are collected. Text nodes such as
        // countdownText are not, so those are read through fields.
        for (Node node : nodes(stage.getScene().getRoot(), new ArrayList<>())) {
            if (node instanceof Labeled) {
                texts.add(((Labeled) node).getText());
            }
        }
        return texts;
    }

    private <T> T node(Class<T> type) {
        // orElseThrow throws NoSuchElementException when the scene holds no node of the type.
        return type.cast(nodes(stage.getScene().getRoot(), new ArrayList<>()).stream().filter(type::isInstance)
                .findFirst().orElseThrow());
    }

    private Button button(String text) {
        return (Button) nodes(stage.getScene().getRoot(), new ArrayList<>()).stream()
                .filter(n -> n instanceof Button && text.equals(((Button) n).getText())).findFirst().orElseThrow();
    }

    private void waitUntil(Callable<Boolean> condition, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        // The condition is evaluated on the FX thread, and the test thread sleeps between polls so
        // timers and UI updates can run.
        while (!fx(condition)) {
            // The deadline check comes before the sleep, so an overrun fails with "timed out"
            // instead of polling again.
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            Thread.sleep(20);
        }
    }

    private static <T> T fx(Callable<T> body) throws Exception {
        FutureTask<T> task = new FutureTask<>(body);
        // The task is queued and the test thread blocks on it. Calling fx from the FX thread
        // itself would wait on its own queue until the ten-second timeout.
        Platform.runLater(task);
        try {
            return task.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Assertion failures are Errors, so they are rethrown unwrapped and JUnit reports them
            // as test failures rather than as ExecutionException.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw e;
        }
    }
}
