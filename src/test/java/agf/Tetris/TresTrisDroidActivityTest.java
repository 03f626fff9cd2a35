/*
 * Robolectric tests of the activity built on the Partida helpers: startup state, pausing and
 * closing, the sound menu and the language menu. Each test drives the app with touches, timer
 * ticks and menu selections. It then checks the view's fields, the text views, saved preferences,
 * the sound pool and the texts drawn.
 */
package agf.Tetris;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

public class TresTrisDroidActivityTest extends Partida {

	@Test
	public void arranca() {
		arrancar();
		// Every piece is now piece 3, so the next-piece preview must come from ficha3.
		piezas(3);
		dibujar();
		assertTrue(vista.isShown());
		assertEquals("0", actividad.<TextView>findViewById(R.id.txtPuntos).getText().toString());
		assertEquals("0", actividad.<TextView>findViewById(R.id.txtLineas).getText().toString());
		ImageView imgSig = actividad.findViewById(R.id.imgSig);
		assertEquals(R.drawable.ficha3, shadowOf(imgSig.getBackground()).getCreatedFromResId());
		assertEquals("an empty options table gives Spanish", 1, vista.GetStringFactory().GetId());
		assertTrue(vista.sonidoActivo);
	}

	@Test
	public void pausa() {
		arrancar();
		// A touch above the board starts play; during the pause, 60 ticks must leave yFicha
		// unchanged.
		tocar(240, 0);
		controlador.pause();
		int y = (Integer) campo("yFicha");
		tic(60);
		assertEquals(y, campo("yFicha"));
		controlador.resume();
		// A touch resumes play; as in TresTrisViewTest, the 51st tick after it moves the piece one
		// row down.
		tocar(240, 0);
		tic(51);
		assertEquals(y + 1, campo("yFicha"));

		Timer temporizador = new Timer();
		// arrancar already cancelled the view's own timer, so a fresh one goes into t1. Destroying
		// the activity must cancel it, which makes schedule throw IllegalStateException.
		poner("t1", temporizador);
		controlador.pause().stop().destroy();
		assertThrows("closing the app stops the timer", IllegalStateException.class,
				() -> temporizador.schedule(new TimerTask() {
					public void run() {
					}
				}, 1000));
	}

	@Test
	public void sonido() {
		arrancar();
		Menu menu = shadowOf(actividad).getOptionsMenu();
		assertTrue(menu.findItem(62).isVisible());
		actividad.onOptionsItemSelected(menu.findItem(62));
		assertFalse(menu.findItem(62).isVisible());
		assertTrue(menu.findItem(61).isVisible());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(actividad).getBoolean("SonidoActivado", true));
		// A started game with a dropped and locked piece would play movi and coloc if sound were
		// on.
		tocar(240, 0);
		tic(51);
		colocar();
		assertFalse(sonidos().wasResourcePlayed(R.raw.movi));
		assertFalse(sonidos().wasResourcePlayed(R.raw.coloc));

		// reiniciar builds a new activity, so the setting checked here must come from what was
		// saved.
		reiniciar();
		menu = shadowOf(actividad).getOptionsMenu();
		assertFalse("the choice holds after a restart", vista.sonidoActivo);
		assertTrue(menu.findItem(61).isVisible());
		actividad.onOptionsItemSelected(menu.findItem(61));
		assertTrue(menu.findItem(62).isVisible());
		tocar(240, 0);
		tic(51);
		colocar();
		assertTrue(sonidos().wasResourcePlayed(R.raw.movi));
		assertTrue(sonidos().wasResourcePlayed(R.raw.coloc));
	}

	@Test
	public void idioma() {
		arrancar();
		// Item 2 selects English; the restart proves the choice was saved, since a new activity
		// reads it back.
		actividad.onOptionsItemSelected(shadowOf(actividad).getOptionsMenu().findItem(2));
		reiniciar();
		assertTrue(acabarPartida(0).contains("Game over"));
		// Cancelling the name dialog saves no score, so the scores grid holds only the four header
		// cells.
		cancelar();
		actividad.verPuntuaciones();
		frmPuntuaciones pantalla = puntuaciones();
		assertEquals(List.of("Rank", "Name", "Points", "Lines"), celdas(pantalla));
		assertEquals("Clear scores", pantalla.<Button>findViewById(R.id.btnLimpiarPuntuaciones).getText().toString());

		actividad.onOptionsItemSelected(shadowOf(actividad).getOptionsMenu().findItem(1));
		reiniciar();
		assertTrue(acabarPartida(0).contains("Fin del juego"));
	}

	/**
	 * The view's SoundPool, read by reflection, is checked through its Robolectric shadow for
	 * sounds played.
	 */
	private ShadowSoundPool sonidos() {
		return shadowOf((SoundPool) campo("soundPool"));
	}
}
