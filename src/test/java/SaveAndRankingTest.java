/*
 * Checks the ranking rules and the saved record on a started DoDo. One test calls the private
 * enterNameIfRanked by reflection. The other writes a record of its own through saveData and reads
 * what the next start makes of it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The ranking table's rules and the saved record that carries it between starts. */
public class SaveAndRankingTest {

	@Test
	public void aScoreBelowEveryRowOpensNoForm() throws ReflectiveOperationException {
		Phone phone = Phone.start();
		for (int i = 0; i < phone.midlet.rankCount; i++) {
			phone.midlet.rankScores[i] = 1000;
		}
		Field score = DoDo.class.getDeclaredField("scoreValue");
		score.setAccessible(true);
		score.setShort(phone.midlet, (short) 999);
		Method ranked = DoDo.class.getDeclaredMethod("enterNameIfRanked");
		ranked.setAccessible(true);
		// 999 is below every row's 1000, so no row takes it: insertIndex stays -1 and the canvas
		// stays on screen.
		assertFalse((Boolean) ranked.invoke(phone.midlet));
		assertEquals(-1, phone.midlet.insertIndex);
		assertEquals(phone.canvas, Display.getDisplay(phone.midlet).getCurrent());
	}

	@Test
	public void aShortRecordKeepsTheDefaultsOfWhatItLacks() throws IOException {
		Phone phone = Phone.start();
		// DoDo is ended before writing, so the record below is the one the next start reads.
		phone.midlet.notifyDestroyed();
		Phone.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof DoDo), 5000);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The record holds the two setting flags, row 0's name and score, and row 1's name only;
		// what it lacks keeps its default, such as row 1's score of 300.
		out.writeBoolean(false);
		out.writeBoolean(true);
		out.writeUTF("");
		out.writeInt(999);
		out.writeUTF("Ada");
		phone.canvas.saveData(bytes.toByteArray());

		DoDo next = Phone.start().midlet;
		assertFalse(GameScene.vibrateEnabled);
		assertTrue(GameScene.lightsEnabled);
		assertEquals("示例工作室", next.rankNames[0].toString());
		assertEquals(999, next.rankScores[0]);
		assertEquals("Ada", next.rankNames[1].toString());
		assertEquals(300, next.rankScores[1]);
	}
}
