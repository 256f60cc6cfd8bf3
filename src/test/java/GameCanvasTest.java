/*
 * Drives a whole HelBoy through Phone's headless emulator. The first seven tests go through the
 * menu and intro screens and let the canvas's own loop play, waiting with Phone.waitFor and
 * checking saves against encodeState and the record store. The last three run on Phone.start
 * alone: the canvas is never shown, so showNotify starts no loop and each tick() call is the only
 * step taken.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The game screen: jobs through the menu, the intros and the canvas' own keys and touches,
// then the fight's rules one tick at a time on a canvas that is not shown.
public class GameCanvasTest {

    @Test
    public void newGameOpensTheLevelOneIntroAndOkStartsStageOne() {
        HelBoy midlet = Phone.toMenu(Phone.start());
        GameCanvas game = midlet.game;
        // A leftover score shows that New Game starts again from 0.
        game.score = 70;
        // The first menu item, New Game, opens the stage 1 intro.
        midlet.menu.pointerPressed(100, 100);
        Phone.shows(midlet, midlet.helpBox);
        assertEquals(1, midlet.helpBox.getLevel());
        assertEquals("Sword Fighting", midlet.helpBox.message);
        assertTrue(midlet.helpBox.lineCount > 1);
        // The touch at the lower left is OK and shows the game.
        midlet.helpBox.pointerPressed(10, 390);
        Phone.shows(midlet, game);
        assertEquals(1, game.stage);
        assertEquals(0, game.score);
        assertEquals(3, game.lives);
        assertTrue(midlet.settings.gameSaved);
    }

    @Test
    public void theHeroRunsToTheOpponentWhoStrikesAndTheSwordScores() {
        HelBoy midlet = Phone.newGame();
        GameCanvas game = midlet.game;
        // x 150 hits the right arrow, (150 - 8) / 58 = 2, held until the release.
        game.pointerPressed(150, 350);
        Phone.waitFor("the opponent in reach", () -> game.enemyX - game.playerX <= 40);
        game.pointerReleased(150, 350);
        // Hero at x 40 and opponent at 220 close 6 px a tick, so they meet after about 24 ticks
        // with the hero near x 136, past the 100-px camera margin.
        assertTrue(game.cameraX > 0);
        Phone.waitFor("a strike", () -> game.playerHealth < 100);
        // x 200 hits the sword, (200 - 8) / 58 = 3; act starts the swing before the release clears
        // the flag.
        game.pointerPressed(200, 350);
        game.pointerReleased(200, 350);
        Phone.waitFor("a hit", () -> game.score > 0);
        // Below the 40 a stage 1 opponent starts with.
        assertTrue(game.enemyHealth < 40);
    }

    @Test
    public void eachClearedStageOpensTheNextIntroUntilCongratulations() {
        HelBoy midlet = Phone.newGame();
        GameCanvas game = midlet.game;
        String[] intros = {"Attack on the Train", "Message to Princess", "Fight with King"};
        for (int stage = 1; stage <= 4; stage++) {
            // One opponent short of the stage's count, with health one hit takes, 40 px away
            // inside the 50-px sword reach, so the next swing clears the stage.
            game.hitCount = (byte) (game.opponentsPerStage[stage - 1] - 1);
            game.enemyHealth = game.playerPower;
            game.enemyX = (short) (game.playerX + 40);
            game.keyPressed(midlet.fireKey);
            game.keyReleased(midlet.fireKey);
            if (stage == 4) break;
            String intro = intros[stage - 1];
            // Screen 1000 with the next stage's intro text, at level stage + 1.
            Phone.waitFor(intro, () -> midlet.screen == 1000 && intro.equals(midlet.helpBox.message));
            assertEquals(stage + 1, midlet.helpBox.getLevel());
            assertNotNull(midlet.levelCompletePlayer);
            int score = game.score;
            // The left soft key starts the next stage with the score carried over.
            midlet.helpBox.keyPressed(midlet.softKeyOne);
            Phone.shows(midlet, game);
            assertEquals(stage + 1, game.stage);
            assertEquals(score, game.score);
        }
        Phone.waitFor("Congratulations", () -> game.finished);
        assertTrue(game.clearedStages[3]);
        assertNotNull(midlet.congratulationPlayer);
        // On a finished game any key goes to the menu, which offers New Game as nothing is left to
        // resume.
        game.keyPressed(midlet.fireKey);
        Phone.shows(midlet, midlet.menu);
        assertEquals("New Game", midlet.menu.items[0]);
    }

    @Test
    public void losingTheLastLifeIsGameOverAndHighScoreShowsTheBest() {
        HelBoy midlet = Phone.newGame();
        GameCanvas game = midlet.game;
        game.score = 250;
        // One life at 1 health with the opponent in reach: its next strike ends the game.
        game.lives = 1;
        game.playerHealth = 1;
        game.enemyX = (short) (game.playerX + 40);
        Phone.waitFor("Game Over", () -> game.finished);
        assertFalse(game.clearedStages[3]);
        assertNotNull(midlet.gameOverPlayer);
        assertEquals(250, midlet.settings.progress);
        // Any touch on a finished game leaves it.
        game.pointerPressed(120, 200);
        Phone.shows(midlet, midlet.menu);
        assertEquals("New Game", midlet.menu.items[0]);
        // Info, then its first item, High Score.
        midlet.menu.pointerPressed(100, 180);
        midlet.menu.pointerPressed(100, 100);
        assertEquals("High Score", midlet.helpBox.message);
        assertEquals(130, midlet.screen);
    }

    @Test
    public void softKeyTwoLeavesForTheMenuAndResumeGoesOnWhereItStopped() throws Exception {
        HelBoy midlet = Phone.newGame();
        GameCanvas game = midlet.game;
        game.keyPressed(midlet.rightKey);
        Phone.waitFor("a run", () -> game.playerX > 60);
        game.keyReleased(midlet.rightKey);
        // The lower-right corner is soft key two.
        game.pointerPressed(220, 390);
        Phone.shows(midlet, midlet.menu);
        assertEquals("Resume", midlet.menu.items[0]);
        assertNull(midlet.backgroundPlayer);
        // The saved record equals the state encoded now, so the save holds the stopped position.
        assertArrayEquals(midlet.settings.encodeState(), Phone.savedState());
        short playerX = game.playerX, enemyX = game.enemyX;
        // About four loop steps pass with no movement, so the loop is idle while the menu is up.
        Thread.sleep(200);
        assertEquals(enemyX, game.enemyX);
        midlet.menu.pointerPressed(100, 100);
        Phone.shows(midlet, game);
        assertEquals(playerX, game.playerX);
        assertFalse(midlet.settings.exiting);
        // After Resume the loop runs again and the opponent walks.
        Phone.waitFor("the opponent walking again", () -> game.enemyX != enemyX);
    }

    @Test
    public void anUnfinishedGameComesBackFromTheRecordStoreAfterARestart() {
        HelBoy midlet = Phone.newGame();
        GameCanvas game = midlet.game;
        game.keyPressed(midlet.rightKey);
        Phone.waitFor("a run", () -> game.playerX > 60);
        game.keyReleased(midlet.rightKey);
        game.score = 90;
        // Soft key two saves the game with score 90.
        game.keyPressed(midlet.softKeyTwo);
        Phone.shows(midlet, midlet.menu);
        byte[] left = midlet.settings.encodeState();
        // Exit, then the left soft key; Phone.restart quits in any case.
        midlet.menu.keyPressed(midlet.softKeyTwo);
        midlet.menu.keyPressed(midlet.softKeyOne);

        HelBoy restarted = Phone.toMenu(Phone.restart(midlet));
        // The restarted midlet reads back the same encoded state, so the unfinished game, its
        // score and position, can be resumed.
        assertArrayEquals(left, restarted.settings.encodeState());
        assertEquals("Resume", restarted.menu.items[0]);
        restarted.menu.keyPressed(restarted.softKeyOne);
        Phone.shows(restarted, restarted.game);
        assertEquals(90, restarted.game.score);
        assertEquals(game.playerX, restarted.game.playerX);
    }

    @Test
    public void aSystemPauseFreezesAndSavesPlayAndATouchGoesOn() throws Exception {
        HelBoy midlet = Phone.newGame();
        GameCanvas game = midlet.game;
        // pauseApp pauses the game, stops the music and saves.
        midlet.pauseApp();
        assertTrue(game.paused);
        assertNull(midlet.backgroundPlayer);
        assertArrayEquals(midlet.settings.encodeState(), Phone.savedState());
        short enemyX = game.enemyX;
        Thread.sleep(200);
        assertEquals(enemyX, game.enemyX);
        // Any touch only clears the pause.
        game.pointerPressed(120, 200);
        assertFalse(game.paused);
        Phone.waitFor("play", () -> game.enemyX != enemyX);
    }

    @Test
    public void aGuardOrAJumpStopsStrikesAndBullets() {
        HelBoy midlet = Phone.start();
        GameCanvas game = midlet.game;
        // enemyPower is the damage one strike does at stage 1.
        int hit = 100 - game.enemyPower;
        assertEquals(hit, healthAfter(game, 0, false));
        assertEquals(100, healthAfter(game, midlet.downKey, false));
        assertEquals(100, healthAfter(game, midlet.upKey, false));

        game.stage = 2;
        // resetState draws a stage 2 opponent, whose power differs, and the stage allows bullets.
        game.resetState();
        hit = 100 - game.enemyPower;
        assertEquals(hit, healthAfter(game, 0, true));
        // A bullet that reaches a hero on the ground is removed, whether it hurts or is guarded.
        assertEquals(-1, game.bulletX);
        assertEquals(100, healthAfter(game, midlet.downKey, true));
        assertEquals(-1, game.bulletX);
        assertEquals(100, healthAfter(game, midlet.upKey, true));
        // Over a jump the bullet passes on and stays in flight.
        assertTrue(game.bulletX >= 0);
    }

    @Test
    public void aSwingInReachHitsOnceAndHitsInARowScoreMore() {
        HelBoy midlet = Phone.start();
        GameCanvas game = midlet.game;
        // In sword reach, with the attack timer high enough that no strike resets the combo.
        game.enemyX = (short) (game.playerX + 40);
        game.attackTimer = 100;
        int health = game.enemyHealth;
        game.keyPressed(midlet.fireKey);
        // Held fire restarts the swing through act each tick: six ticks for one hit worth 10, the
        // next six for a hit worth 20.
        for (int i = 0; i < 6; i++) game.tick();
        assertEquals(health - game.playerPower, game.enemyHealth);
        assertEquals(10, game.score);
        for (int i = 0; i < 6; i++) game.tick();
        assertEquals(health - 2 * game.playerPower, game.enemyHealth);
        assertEquals(30, game.score);
        game.keyReleased(midlet.fireKey);

        game.resetState();
        // resetState put the opponent 180 px away again at full health; a swing there misses.
        game.keyPressed(midlet.fireKey);
        for (int i = 0; i < 6; i++) game.tick();
        assertEquals(health, game.enemyHealth);
    }

    @Test
    public void onlyTheLastLifeLostEndsTheGameAndTheBestScoreIsNeverLowered() {
        HelBoy midlet = Phone.start();
        GameCanvas game = midlet.game;
        midlet.settings.gameSaved = true;
        midlet.settings.progress = 500;
        game.score = 200;
        game.lives = 2;
        // Two lives: one is lost and resetState refills health to 100.
        loseALife(game);
        assertEquals(1, game.lives);
        assertEquals(100, game.playerHealth);
        assertFalse(game.finished);
        loseALife(game);
        assertTrue(game.finished);
        assertFalse(midlet.settings.gameSaved);
        // The best score stays 500, since 200 is lower.
        assertEquals(500, midlet.settings.progress);

        game.finished = false;
        game.score = 900;
        game.lives = 1;
        loseALife(game);
        // A higher score raises it.
        assertEquals(900, midlet.settings.progress);
    }

    // One tick with key held, the opponent in reach and its timer run out, or its bullet about to reach the hero.
    static int healthAfter(GameCanvas game, int key, boolean bullet) {
        // keyPressed runs act before the tick, so a guard or jump is already up when the strike or
        // bullet arrives; key 0 matches no control. The bullet starts 14 px ahead and moves to 8,
        // inside the 10-px hit range.
        game.resetState();
        game.attackTimer = 0;
        if (bullet)
            game.bulletX = (short) (game.playerX + 14);
        else
            game.enemyX = (short) (game.playerX + 40);
        game.keyPressed(key);
        game.tick();
        return game.playerHealth;
    }

    /**
     * Health 1, no hurt immunity, opponent in reach with its timer at zero: this tick's strike
     * takes the life.
     */
    static void loseALife(GameCanvas game) {
        game.playerHealth = 1;
        game.hurtTimer = 0;
        game.enemyX = (short) (game.playerX + 40);
        game.attackTimer = 0;
        game.tick();
    }
}
