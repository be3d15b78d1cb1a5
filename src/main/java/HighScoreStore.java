/*
 * Keeps a ten-entry high-score table in two record stores, one for names and one for scores, each
 * entry a UTF string at record IDs 1 to 10. The constructor opens or creates both stores and seeds
 * them with defaults when the name store is empty. getScores and getNames read the entries back,
 * and saveRanking overwrites them in place. Array index ii maps to record ID ii + 1, so both
 * stores must stay aligned. Every exception is swallowed, so callers get default or partial data
 * instead.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class HighScoreStore {

  private RecordStore nameStore;
  private RecordStore scoreStore = null;
  RecordEnumeration recordEnumeration = null;

  public HighScoreStore() {
    try {


      this.nameStore = RecordStore.openRecordStore("ranking", true);
      this.scoreStore = RecordStore.openRecordStore("ranking2", true);
      this.recordEnumeration = this.nameStore.enumerateRecords(null, null, true);
      // Only the name store is checked; a name store with records beside an empty score store is
      // not reseeded.
      if (!this.recordEnumeration.hasNextElement()) {
        initRecords();
      }
    } catch (Exception e) {
    }
  }

  // Fills both stores with ten default entries
  private void initRecords() {
    try {
      // Records added in order to a new store receive IDs 1 to 10, which the readers and
      // saveRanking rely on.
      for (int ii = 0; ii < 10; ii++) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        dos.writeUTF("AAA");
        byte[] b = bas.toByteArray();
        this.nameStore.addRecord(b, 0, b.length);
        bas.close();
        dos.flush();
      }
      for (int ii = 0; ii < 10; ii++) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        dos.writeUTF("0");
        byte[] b = bas.toByteArray();
        this.scoreStore.addRecord(b, 0, b.length);
        bas.close();
        dos.flush();
      }
    } catch (Exception e) {
    }
  }

  
  public int[] getScores() {
    int[] scores = {
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    try {
      for (int ii = 0; ii < 10; ii++) {
        ByteArrayInputStream bas = new ByteArrayInputStream(this.scoreStore.getRecord(ii + 1));
        DataInputStream dis = new DataInputStream(bas);
        // Scores are stored as decimal text; a record that fails to parse ends the loop, earlier
        // entries keep their values and the rest stay 0.
        scores[ii] = Integer.parseInt(dis.readUTF());
      }
      return scores;
    } catch (Exception e) {
    }
    return scores;
  }

  public String[] getNames() {
    String[] names = new String[10];
    try {
      for (int ii = 0; ii < 10; ii++) {
        ByteArrayInputStream bas = new ByteArrayInputStream(this.nameStore.getRecord(ii + 1));
        DataInputStream dis = new DataInputStream(bas);
        names[ii] = dis.readUTF();
      }
      return names;
    } catch (Exception e) {
    }
    // After a failure, the unread slots are still null.
    return names;
  }

  public void saveRanking(int[] score, String[] name) {
    try {
      for (int ii = 0; ii < 10; ii++) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        dos.writeUTF(name[ii]);
        byte[] b = bas.toByteArray();

        this.nameStore.setRecord(ii + 1, b, 0, b.length);
        bas.close();
        dos.flush();
      }
      for (int ii = 0; ii < 10; ii++) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        // The score is written as text to match the parse in getScores.
        dos.writeUTF("" + score[ii]);
        byte[] b = bas.toByteArray();

        this.scoreStore.setRecord(ii + 1, b, 0, b.length);
        bas.close();
        dos.flush();
      }
    } catch (Exception e) {
    }
  }

  public void close() {
    try {
      this.nameStore.closeRecordStore();
      this.scoreStore.closeRecordStore();
    } catch (Exception e) {
    }
  }
}
