/*
 * Holds one Nokia Sound built from a fixed melody and plays it once on request.
 */
import com.nokia.mid.sound.Sound;

public class SoundController {

    Sound sound;
    boolean enabled = true;

    private static final byte[] melodyData = {
        2, 74, 58, 89, 65, -67, -83, -107, -55, -92, 12, 2, 10, -119, 83, 84, 73, -118, 4, 0, 82, 48, 1, 72, 0
    };

    public SoundController() {

        sound = new Sound(melodyData, 5);
        sound.init(melodyData, 5);

    }

    public void play(int soundId) {
        switch (soundId) {
            default:
                // Every soundId takes the default branch; playback starts only when the state reads
                // 1 and enabled is set.
                if ((sound.getState() == 1) && enabled) {
                    sound.play(1);
                }
        }
    }
}
