/*
 * Runs a JavaFX color-reaction quiz over three screens, each replacing the scene on the same
 * Stage: a title screen reads a name and difficulty, a game screen asks timed questions, and a
 * result screen reports the score. Each question paints a colored square with a color word drawn
 * on it in a different color, and a label says whether to answer the square's color or the
 * letters' color. startGame sets the question count and time limit, and generateQuestion writes
 * the current question into shared fields. The button handlers score against those fields, and a
 * 0.1-second Timeline advances the questions until gameover shows the tally.
 */
import java.util.Random;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;
import javafx.util.Duration;

// 映し出された四角形が何色に映し出されるか選択するぞ

public class s21a1065 extends Application {
    private GraphicsContext gc;
    private Label questionLabel;
    private Text countdownText;
    private Text resultText;
    /**
     * Set by startGame from the difficulty; the Timeline ends the round once this many questions
     * have been shown.
     */
    private int totalQuestions; // 全問題数
    /**
     * 0 means the answer is the square's background color ("四角"), and 1 means the color of the
     * drawn letters ("文字"); generateQuestion picks it anew for each question.
     */
    private int questionType; // 問題のタイプ
    /**
     * Reset to zero at each startGame, so a retry also starts from zero; only checkAnswer raises
     * it, on a correct press.
     */
    private int correctcount;
    /**
     * Seconds per question; the Timeline counts down from this value and resets to it for each new
     * question.
     */
    private double timeLimit; // 制限時間

    private String text;
    /**
     * Taken from the name field when play starts and kept across retries, because retry calls
     * startGame without going back to the title screen.
     */
    private String playername;

    // 背景色と文字色を記録
    private Color backgroundColor;
    /**
     * backgroundColor and textColor hold the current question's two answers; generateQuestion
     * writes them and the button handlers read them at click time.
     */
    private Color textColor;
    /**
     * Filled in startGame so that the same index in colors and texts names the same color: 0 red
     * "赤", 1 green "緑", 2 blue "青".
     */
    private Color[] colors; // 使用する色
    private String[] texts; // 使用するテキスト（色名）

    private Canvas canvas;

    /**
     * Created anew by each startGame; generateQuestion enables them and any press disables all
     * three, so only the first press per question is scored.
     */
    private Button redButton;
    private Button greenButton;
    private Button blueButton;

    /**
     * Builds the title screen; the start button stores the entered name and passes the chosen
     * difficulty to startGame. The result screen's "最初へ" button calls this again, which rebuilds
     * the screen with the name field back at "ゲスト".
     */
    @Override
    public void start(Stage primaryStage) {
        // フォントを設定する
        Font titleFont = new Font("MS Gothic", 36);
        Font defaultFont = new Font("MS Gothic", 24);

        Label titleLabel = new Label("脳トレ！瞬間色当て");
        titleLabel.setFont(titleFont);
        titleLabel.setTextFill(Color.DARKBLUE);
        titleLabel.setStyle("-fx-font-weight: bold;"); // 太字

        // 名前のラベルとテキストフィールドを作成
        Label playerNameLabel = new Label("名前：");
        playerNameLabel.setFont(defaultFont);
        TextField playerNameField = new TextField("ゲスト");
        playerNameField.setStyle("-fx-font-size: 16px; -fx-border-color: blue;"); // 文字サイズと枠線の色

        HBox nameBox = new HBox(10, playerNameLabel, playerNameField);
        nameBox.setAlignment(Pos.CENTER);

        // 難易度のラベルとコンボボックスを作成
        Label difficultyLabel = new Label("むずかしさ：");
        difficultyLabel.setFont(defaultFont);
        ComboBox<String> comboBox = new ComboBox<>();
        comboBox.getItems().addAll("かんたん", "ふつう", "むずかしい");
        comboBox.setPromptText("ふつう"); // 初期値を「ふつう」に設定
        // setValue makes getValue return "ふつう" even if the box is never opened; the prompt text
        // alone gives no value.
        comboBox.setValue("ふつう"); // 明示的にふつうにする
        comboBox.setStyle("-fx-font-size: 16px; -fx-border-color: green;"); // 文字サイズと枠線の色

        Button playButton = new Button("ゲームスタート▶");

        playButton.setOnAction(e -> {
            playername = playerNameField.getText(); // 名前の取得
            startGame(primaryStage, comboBox.getValue());
        });

        playButton.setStyle("-fx-background-color: darkgreen; -fx-text-fill: white; -fx-font-size: 16px;");

        HBox difficultyBox = new HBox(10, difficultyLabel, comboBox, playButton);
        difficultyBox.setAlignment(Pos.CENTER);

        VBox titleBox = new VBox(10, titleLabel, nameBox, difficultyBox);
        titleBox.setAlignment(Pos.CENTER); // 上下中央揃え
        titleBox.setPadding(new Insets(20, 20, 20, 20)); // 余白を追加
        titleBox.setSpacing(15); // 各アイテム間のスペースを広く
        titleBox.setStyle("-fx-background-color: lightgray;");

        Scene scene = new Scene(titleBox, 450, 300);

        primaryStage.setScene(scene);
        primaryStage.setTitle("脳力トレーニングアプリ");
        primaryStage.setResizable(false);
        primaryStage.show();
    }

    /**
     * Builds the game screen for one round and drives it. The difficulty sets how many questions
     * there are and how many seconds each gets. The first question appears at once, and each later
     * one comes from the Timeline when time runs out, so answering early does not advance. Example
     * for "ふつう": 7 questions of 3.5 seconds each, about 24.5 seconds per round.
     */
    private void startGame(Stage primaryStage, String difficulty) {
        // ゲームを開始
        // ゲーム画面のUI設定
        Font questionFont = new Font("MS Gothic", 30);
        Font canvasFont = new Font("MS Gothic", 60);

        // 画像を読み込む
        Image redImage = new Image("buttonRed.png");
        Image greenImage = new Image("buttonGreen.png");
        Image blueImage = new Image("buttonBlue.png");

        // 画像をImageViewで表示
        ImageView redImageView = new ImageView(redImage);
        ImageView greenImageView = new ImageView(greenImage);
        ImageView blueImageView = new ImageView(blueImage);

        // 画像サイズを調整
        redImageView.setFitWidth(80); // 幅を80ピクセルに設定
        redImageView.setFitHeight(80); // 高さを80ピクセルに設定
        greenImageView.setFitWidth(80); // 幅を80ピクセルに設定
        greenImageView.setFitHeight(80); // 高さを80ピクセルに設定
        blueImageView.setFitWidth(80); // 幅を80ピクセルに設定
        blueImageView.setFitHeight(80); // 高さを80ピクセルに設定

        // 難易度に応じた設定
        switch (difficulty) {
            case "かんたん":
                totalQuestions = 5;
                timeLimit = 5.0; // 制限時間5.0秒
                break;
            case "ふつう":
                totalQuestions = 7;
                timeLimit = 3.5; // 制限時間3.5秒
                break;
            case "むずかしい":
                totalQuestions = 10;
                timeLimit = 2.0; // 制限時間2秒
                break;
            // Any other string leaves totalQuestions and timeLimit at whatever values they last
            // held.
            default:
                break;
        }

        correctcount = 0; // 正解数の初期化
        // Built with Color.rgb using the same components the button handlers pass, so checkAnswer
        // can compare them with equals.
        colors = new Color[] { Color.rgb(255, 0, 0), Color.rgb(0, 255, 0), Color.rgb(0, 0, 255) };
        texts = new String[] { "赤", "緑", "青" };

        questionLabel = new Label(); // タイプラベル
        questionLabel.setFont(new Font("MS Gothic", 48)); // フォントを大きく変更
        questionLabel.setMaxWidth(Double.MAX_VALUE); // 横幅いっぱいまで広げる

        Label instructionLabel = new Label("の色を\n答えて");
        instructionLabel.setFont(new Font("MS Gothic", 24));

        // This first text has no line break, while the Timeline's text puts the number on a second
        // line, so the layout shifts on the first tick.
        countdownText = new Text("残り" + String.format("%.1f", timeLimit) + "秒"); // 残り時間
        countdownText.setFill(Color.DARKRED);
        countdownText.setFont(new Font("MS Gothic", 36));
        countdownText.setTextAlignment(TextAlignment.CENTER); // 水平方向に中央揃え

        canvas = new Canvas(100, 100); // 四角形
        gc = canvas.getGraphicsContext2D();
        // The 60-point font is stored in the GraphicsContext state and is used by every fillText
        // in generateQuestion.
        gc.setFont(canvasFont); // テキストのフォント

        resultText = new Text("　");// 正解か不正解か
        resultText.setFont(questionFont);
        resultText.setTextAlignment(TextAlignment.CENTER); // 水平方向に中央揃え

        // ボタン
        redButton = new Button();
        greenButton = new Button();
        blueButton = new Button();

        // ボタンの余白を調整
        redButton.setPadding(new Insets(5, 5, 5, 5));
        greenButton.setPadding(new Insets(5, 5, 5, 5));
        blueButton.setPadding(new Insets(5, 5, 5, 5));

        // ボタンに画像を設定
        redButton.setGraphic(redImageView);
        greenButton.setGraphic(greenImageView);
        blueButton.setGraphic(blueImageView);

        // A 3x3 grid. Row 0 puts the type word beside "の色を\n答えて" so they read as one instruction.
        // Row 1 holds the countdown, the square and the verdict, and row 2 holds the red, green
        // and blue buttons from left to right.
        GridPane gridPane = new GridPane();
        gridPane.add(countdownText, 0, 1);
        gridPane.add(redButton, 0, 2);
        gridPane.add(questionLabel, 1, 0);
        gridPane.add(canvas, 1, 1);
        gridPane.add(greenButton, 1, 2);
        gridPane.add(instructionLabel, 2, 0);
        gridPane.add(resultText, 2, 1);
        gridPane.add(blueButton, 2, 2);

        // 左端と右端に中央揃え
        GridPane.setHalignment(countdownText, HPos.CENTER);
        GridPane.setValignment(countdownText, VPos.CENTER);
        GridPane.setHalignment(questionLabel, HPos.CENTER);
        GridPane.setValignment(questionLabel, VPos.CENTER);
        GridPane.setHalignment(resultText, HPos.CENTER);
        GridPane.setValignment(resultText, VPos.CENTER);
        GridPane.setHalignment(instructionLabel, HPos.LEFT);
        GridPane.setValignment(instructionLabel, VPos.CENTER);
        GridPane.setHalignment(canvas, HPos.CENTER);
        GridPane.setValignment(canvas, VPos.CENTER);

        gridPane.setAlignment(Pos.CENTER); // コンテンツそのものを中央に配置
        gridPane.setPadding(new Insets(20, 20, 20, 20)); // 余白を追加
        gridPane.setHgap(20);
        gridPane.setVgap(20);
        gridPane.setStyle("-fx-background-color: transparent;");

        Scene gamescene = new Scene(gridPane, 400, 300);
        gamescene.setFill(Color.LIGHTGRAY);

        primaryStage.setScene(gamescene);

        // ゲーム開始処理
        double[] remainingTime = { timeLimit };
        // Kept in one-element arrays because the KeyFrame lambda must change them, and a Java
        // lambda can only capture effectively final locals.
        int[] questionCount = { 0 };

        // questionCount was just set to 0, so this shows the first question before the Timeline
        // starts; the Timeline then produces questions 2 through totalQuestions.
        if (questionCount[0] == 0) {
            generateQuestion(); // 初回の問題生成
        }

        // Each handler passes the fields as they stand at click time, which is the question now on
        // screen. Disabling the buttons afterwards stops a second press on the same question from
        // adding to correctcount.
        redButton.setOnAction(e -> {
            checkAnswer(Color.rgb(255, 0, 0), questionType, backgroundColor, textColor, resultText);
            disableButtons(redButton, greenButton, blueButton); // 押したらボタンを無効にする
        });
        greenButton.setOnAction(e -> {
            checkAnswer(Color.rgb(0, 255, 0), questionType, backgroundColor, textColor, resultText);
            disableButtons(redButton, greenButton, blueButton); // 押したらボタンを無効にする
        });
        blueButton.setOnAction(e -> {
            checkAnswer(Color.rgb(0, 0, 255), questionType, backgroundColor, textColor, resultText);
            disableButtons(redButton, greenButton, blueButton); // 押したらボタンを無効にする
        });

        Timeline timeline = new Timeline();
        // Each tick takes 0.1 off the remaining time but displays the value from before the
        // subtraction, so with a 3.5-second limit the first tick shows 3.5 and the last shows
        // about 0.1.
        KeyFrame keyFrame = new KeyFrame(Duration.seconds(0.1), e -> {
            remainingTime[0] -= 0.1;
            countdownText.setText(
                    "残り" + "\n" + String.format("%.1f", remainingTime[0] + 0.1) + "秒");

            // Compared with <= rather than == because repeatedly subtracting 0.1 in double
            // arithmetic need not land exactly on zero.
            if (remainingTime[0] <= 0) {
                questionCount[0]++;
                // questionCount counts finished questions. With 5 questions it reaches 5 on the
                // fifth timeout, and the else branch then ends the round instead of drawing a
                // sixth question.
                if (questionCount[0] < totalQuestions) {
                    generateQuestion();
                    remainingTime[0] = timeLimit; // タイマーをリセット
                } else {
                    // 全問題が終了したら、タイムラインを停止
                    timeline.stop(); // タイムラインを停止する
                    // The Timeline was stopped just above so it does not keep ticking behind the
                    // result screen; a retry builds a new Timeline in a new startGame.
                    gameover(primaryStage, difficulty); // ゲームオーバーに遷移
                }
            }
        });

        timeline.getKeyFrames().add(keyFrame);
        timeline.setCycleCount(Timeline.INDEFINITE);
        timeline.play();
    }

    /**
     * Draws one new question, clears the last verdict and re-enables the buttons, using a new
     * Random seeded from the current time on each call.
     */
    private void generateQuestion() {
        Random rand = new Random(System.currentTimeMillis());

        resultText.setText("　"); // 新しい問題を生成するときに結果テキストをリセット

        // 問題のタイプをランダムに決定
        questionType = rand.nextInt(2);

        // 背景色と文字色をランダムに設定
        int bgIndex = rand.nextInt(colors.length);
        backgroundColor = colors[bgIndex];
        int textColorIndex;
        // The text color is redrawn until it differs from the background, and the word is redrawn
        // until its index differs from both, so with three colors the word is always the one
        // remaining color. Example: background 0 (red) and text color 2 (blue) leave only index 1,
        // so "緑" is drawn in blue on red.
        do {
            textColorIndex = rand.nextInt(colors.length);
        } while (textColorIndex == bgIndex);
        textColor = colors[textColorIndex];

        // テキストをランダムに選ぶ（背景色・文字色とは異なる色のもの）
        int textIndex;
        do {
            textIndex = rand.nextInt(texts.length);
        } while (textIndex == textColorIndex || textIndex == bgIndex);
        text = texts[textIndex]; // 選ばれたテキストを保存

        // 問題を表示
        if (questionType == 0) {
            questionLabel.setText("四角"); // タイプ1は四角
        } else {
            questionLabel.setText("文字"); // タイプ2は文字
        }

        // キャンバスに描画
        gc.setFill(backgroundColor);
        // Painting over the whole 100x100 canvas first also erases the previous question's word.
        gc.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        gc.setFill(textColor);
        // x 20 and baseline y 71 place the 60-point word inside the 100-pixel square.
        gc.fillText(text, 20, 71);

        // ボタンを有効に戻す
        enableButtons(redButton, greenButton, blueButton); // 新しい問題を出す時に有効にする
    }

    /**
     * Scores one press. The question type decides which color the pressed button must equal: the
     * background for type 0, the text color for type 1. Example: for "文字" with blue letters on
     * red, pressing blue matches textColor, so correctcount goes up and "正解！" is shown; pressing
     * red shows "不正解".
     */
    private void checkAnswer(Color buttonColor, int questionType, Color backgroundColor, Color textColor,
            Text resultText) {
        boolean isCorrect = false;

        if (questionType == 0) { // タイプ1の問題
            isCorrect = buttonColor.equals(backgroundColor);
        } else { // タイプ2の問題
            isCorrect = buttonColor.equals(textColor);
        }

        if (isCorrect) {
            correctcount++;
        }

        resultText.setText(isCorrect ? "正解！" : "不正解");
    }

    /**
     * Sets every given button to disabled; called with all three after any press.
     */
    private void disableButtons(Button... buttons) {
        for (Button button : buttons) {
            button.setDisable(true);
        }
    }

    /**
     * Clears the disabled state on every given button; generateQuestion calls it for each new
     * question.
     */
    private void enableButtons(Button... buttons) {
        for (Button button : buttons) {
            button.setDisable(false);
        }
    }

    /**
     * Shows the result screen with the name, difficulty and correct count of the finished round.
     * "再プレイ" starts a new round through startGame with the same difficulty and name, and "最初へ"
     * returns to the title screen through start.
     */
    public void gameover(Stage primaryStage, String difficulty) {
        // GAME OVER ラベルの作成
        Label gameOverLabel = new Label("GAMEOVER");
        Label stamp = new Label("記録");

        // 名前のラベル
        Label player = new Label("名前：" + playername); // 名前を表示するだけ
        Label level = new Label("難易度：" + difficulty);
        // correctcount is read once here, so the label keeps this round's score.
        Label correctanswer = new Label("正解数：" + correctcount);

        // ラベルのフォント設定
        gameOverLabel.setFont(new Font("MS Gothic", 50));
        gameOverLabel.setTextFill(Color.RED); // 色を赤に設定

        stamp.setFont(new Font("MS Gothic", 30));

        level.setFont(new Font("MS Gothic", 25));
        player.setFont(new Font("MS Gothic", 25));
        correctanswer.setFont(new Font("MS Gothic", 25));

        // 再プレイボタン
        Button retry = new Button("再プレイ");

        retry.setOnAction(e -> startGame(primaryStage, difficulty));

        retry.setStyle("-fx-background-color: darkblue; -fx-text-fill: white; -fx-font-size: 16px;");

        // 最初へボタン
        Button first = new Button("最初へ");
        first.setOnAction(e -> start(primaryStage));

        first.setStyle("-fx-background-color: darkgreen; -fx-text-fill: white; -fx-font-size: 16px;");

        // ボタンのHBoxレイアウト
        HBox buttonBox = new HBox(10, retry, first);
        buttonBox.setAlignment(Pos.CENTER); // ボタンを中央に配置

        VBox result = new VBox(10, gameOverLabel, stamp, player, level, correctanswer, buttonBox); // 各要素を縦に配置
        result.setAlignment(Pos.CENTER); // コンテンツを中央に配置
        result.setPadding(new Insets(20, 20, 20, 20)); // 余白を追加
        result.setSpacing(10); // 各要素間のスペースを設定
        buttonBox.setSpacing(15); // ボタン間のスペースを設定
        result.setStyle("-fx-background-color: lightgray;");

        Scene resultScene = new Scene(result, 400, 300);

        primaryStage.setScene(resultScene); // シーンを変更
    }

    /**
     * Starts the JavaFX runtime, which creates an instance of this class and calls start with the
     * primary Stage.
     */
    public static void main(String[] args) {
        launch(args);
    }
}
