/*
 * Keeps settings and a snapshot of the game in a four-record RMS store: record 1 holds the sound
 * flag, 2 the music flag, 3 the encoded game state and 4 the difficulty. saveRecords creates the
 * records by appending them in that order when the store has fewer than four, and afterwards
 * overwrites them by id. load reads them back, or resets to defaults and saves when the store is
 * incomplete. encodeState and restoreState must read and write the fields in exactly the same
 * order and with the same widths.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveManager {

    /**
     * Read and written by HelBoy's menu; saved as byte 1 when sound is on and 0 when it is off.
     */
    public boolean soundMuted;
    public boolean musicMuted;
    public int     progress;
    /**
     * Written into the state record; HelBoy sets it in destroyApp and checks it in pauseApp.
     */
    public boolean exiting;
    /**
     * Decides in HelBoy.updateResume whether the main menu offers Resume.
     */
    public boolean gameSaved;

    HelBoy midlet;
    /**
     * True when the store had fewer than four records, so writes append in order and get ids 1, 2,
     * 3, 4 instead of overwriting by id.
     */
    boolean newStore;

    public SaveManager(HelBoy m) { midlet = m; }

    // -----------------------------------------------------------------------
    byte[] encodeState() {
        byte[] out = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream os = null;
        try {
            baos = new ByteArrayOutputStream();
            os = new DataOutputStream(baos);
            os.writeInt(progress);
            os.writeBoolean(gameSaved);
            os.writeBoolean(exiting);
            // Byte and short writes keep only the low 8 or 16 bits, so values outside those ranges
            // do not survive a save and load.
            os.writeByte(midlet.game.heroState);
            os.writeInt(midlet.game.score);
            os.writeShort(midlet.game.playerX);
            os.writeShort(midlet.game.playerY);
            os.writeShort(midlet.game.playerHealth);
            os.writeShort(midlet.game.playerPower);
            os.writeShort(midlet.game.cameraX);
            os.writeShort(midlet.game.enemyX);
            os.writeShort(midlet.game.enemyY);
            os.writeShort(midlet.game.enemyHealth);
            os.writeShort(midlet.game.enemyPower);
            os.writeByte(midlet.game.frame);
            os.writeByte(midlet.game.animState);
            os.writeByte(midlet.game.jumpFrame);
            os.writeByte(midlet.game.swordFrame);
            os.writeByte(midlet.game.hitCount);
            os.writeByte(midlet.game.stage);
            os.writeByte(midlet.game.lives);
            os.writeByte(midlet.game.combo);
            os.writeByte(midlet.game.attackTimer);
            os.writeByte(midlet.game.guardTimer);
            os.writeByte(midlet.game.moveDir);
            os.writeByte(midlet.game.jumpState);
            os.writeByte(midlet.game.fallSpeed);
            os.writeByte(midlet.game.hurtTimer);
            // The array lengths are not stored, so the arrays must keep the same length between
            // saving and loading.
            for (int i = 0; i < midlet.game.opponentsPerStage.length; i++)
                os.writeByte(midlet.game.opponentsPerStage[i]);
            os.writeBoolean(midlet.game.paused);
            os.writeBoolean(midlet.game.finished);
            os.writeBoolean(midlet.game.leftHeld);
            os.writeBoolean(midlet.game.rightHeld);
            os.writeBoolean(midlet.game.upHeld);
            os.writeBoolean(midlet.game.downHeld);
            os.writeBoolean(midlet.game.fireHeld);
            os.writeBoolean(midlet.game.jumped);
            os.writeBoolean(midlet.game.attacking);
            os.writeBoolean(midlet.game.guarding);
            for (int i = 0; i < midlet.game.clearedStages.length; i++)
                os.writeBoolean(midlet.game.clearedStages[i]);
            out = baos.toByteArray();
        } catch (Exception e) {
            System.out.println("compdb  " + e);
        } finally {
            try { os.close(); } catch (Exception e) {}
            try { baos.close(); } catch (Exception e) {
                System.out.println("compdb  " + e);
            }
        }
        return out;
    }

    // -----------------------------------------------------------------------
    void restoreState(byte[] data) {
        DataInputStream is = null;
        try {
            is = new DataInputStream(new ByteArrayInputStream(data));
            progress = is.readInt();
            gameSaved = is.readBoolean();
            exiting = is.readBoolean();
            midlet.game.heroState = is.readByte();
            midlet.game.score = is.readInt();
            // resetState runs after heroState and score are read and before the rest, so every
            // field read afterwards overwrites what it sets.
            midlet.game.resetState();
            midlet.game.playerX = is.readShort();
            midlet.game.playerY = is.readShort();
            midlet.game.playerHealth = is.readShort();
            midlet.game.playerPower = is.readShort();
            midlet.game.cameraX = is.readShort();
            midlet.game.enemyX = is.readShort();
            midlet.game.enemyY = is.readShort();
            midlet.game.enemyHealth = is.readShort();
            midlet.game.enemyPower = is.readShort();
            // readByte sign-extends, so a byte field saved as 200 comes back as -56.
            midlet.game.frame = is.readByte();
            midlet.game.animState = is.readByte();
            midlet.game.jumpFrame = is.readByte();
            midlet.game.swordFrame = is.readByte();
            midlet.game.hitCount = is.readByte();
            midlet.game.stage = is.readByte();
            midlet.game.lives = is.readByte();
            midlet.game.combo = is.readByte();
            midlet.game.attackTimer = is.readByte();
            midlet.game.guardTimer = is.readByte();
            midlet.game.moveDir = is.readByte();
            midlet.game.jumpState = is.readByte();
            midlet.game.fallSpeed = is.readByte();
            midlet.game.hurtTimer = is.readByte();
            for (int i = 0; i < midlet.game.opponentsPerStage.length; i++)
                midlet.game.opponentsPerStage[i] = is.readByte();
            midlet.game.paused = is.readBoolean();
            midlet.game.finished = is.readBoolean();
            midlet.game.leftHeld = is.readBoolean();
            midlet.game.rightHeld = is.readBoolean();
            midlet.game.upHeld = is.readBoolean();
            midlet.game.downHeld = is.readBoolean();
            midlet.game.fireHeld = is.readBoolean();
            midlet.game.jumped = is.readBoolean();
            midlet.game.attacking = is.readBoolean();
            midlet.game.guarding = is.readBoolean();
            for (int i = 0; i < midlet.game.clearedStages.length; i++)
                midlet.game.clearedStages[i] = is.readBoolean();
        } catch (Exception e) {
        } finally {
            try { is.close(); } catch (Exception e) {}
        }
    }

    // -----------------------------------------------------------------------
    private void writeRecord(RecordStore store, byte[] data, int ID) {
        try {
            // Appending relies on the callers writing records 1, 2, 3, 4 in that order, because
            // RMS gives appended records ascending ids.
            if (newStore) store.addRecord(data, 0, data.length);
            else          store.setRecord(ID, data, 0, data.length);
            System.out.println(" id=" + ID + "  " + data);
        } catch (RecordStoreNotFoundException nse) {
            System.out.println("Ex1 in insertData for id=" + ID);
        } catch (Exception ex) {
            System.out.println("Ex2 in insertData for id=" + ID);
        }
    }

    /**
     * Full save that includes the game-state record.
     */
    public void save() { saveRecords(true); }

    /**
     * Opens or creates the store, writes both sound flags, writes the game state only when doClose
     * is true, and writes the difficulty only when it is above zero.
     */
    public void saveRecords(boolean doClose) {
        byte[] b = new byte[1];
        try {
            RecordStore store = RecordStore.openRecordStore("Veer4", true);
            // A store with fewer than four records is treated as new: the game state is reset
            // before it is encoded and all records are appended.
            if (store.getNumRecords() < 4) {
                midlet.game.resetState();
                newStore = true;
            } else {
                newStore = false;
            }
            // record 1 — sound setting
            b[0] = (!soundMuted) ? (byte) 1 : 0;
            writeRecord(store, b, 1);
            // record 2 — music setting
            b[0] = (!musicMuted) ? (byte) 1 : 0;
            writeRecord(store, b, 2);
            // record 3 — game state
            if (doClose) {
                byte[] state = encodeState();
                writeRecord(store, state, 3);
            }
            // record 4 — difficulty
            if (midlet.difficulty > 0) {
                b[0] = (byte) midlet.difficulty;
                writeRecord(store, b, 4);
            }
            store.closeRecordStore();
        } catch (Exception e) {}
    }

    // -----------------------------------------------------------------------
    public void load() {
        try {
            RecordStore store = RecordStore.openRecordStore("Veer4", true);
            int count = store.getNumRecords();
            System.out.println("num of record " + count);
            // Also covers the first run, when opening with createIfNecessary gives an empty store.
            if (count < 4) {
                store.closeRecordStore();
                resetDefaults();
                save();
                return;
            }
            byte[] b;
            b = store.getRecord(1);
            // Any byte other than 1 counts as muted, matching the 1-for-on encoding in
            // saveRecords.
            soundMuted = b[0] != 1;
            b = store.getRecord(2);
            musicMuted = b[0] != 1;
            b = store.getRecord(3);
            restoreState(b);
            b = store.getRecord(4);
            // The difficulty byte is used as stored, so a signed byte value becomes a negative
            // difficulty.
            midlet.difficulty = b[0];
            System.out.println("db  " + b[0]);
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Ex in read param");
        }
    }

    // -----------------------------------------------------------------------
    public void markExiting() {
        exiting = true;
    }

    /**
     * Resets to factory values: no saved game, difficulty 3, sound and music on, and the exiting
     * flag set through markExiting.
     */
    public void resetDefaults() {
        markExiting();
        gameSaved    = false;
        midlet.difficulty = 3;
        soundMuted = false;
        musicMuted = false;
    }
}
