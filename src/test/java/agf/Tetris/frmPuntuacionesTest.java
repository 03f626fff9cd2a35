/*
 * Robolectric tests of the end-of-game name dialog and the scores screen. Saving a name opens
 * frmPuntuaciones with the language id, and cancelling saves nothing. The clear button empties the
 * table for good, and only the best ten scores are kept.
 */
package agf.Tetris;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class frmPuntuacionesTest extends Partida {
	private static final List<String> CABECERA = List.of("Puesto", "Nombre", "Puntos", "Líneas");

	@Before
	public void empezar() {
		arrancar();
	}

	@Test
	public void guardarNombreAlAcabar() {
		// 96 plus the 4 points of the locked piece gives 100; the later 196 gives 200, ranked
		// first.
		acabarPartida(96);
		nombrar("Ana");
		assertEquals(1, shadowOf(actividad).getNextStartedActivity().getIntExtra("idioma", 0));
		acabarPartida(196);
		nombrar("Luis");
		assertEquals(List.of("Puesto", "Nombre", "Puntos", "Líneas", "1", "Luis", "200", "0", "2", "Ana", "100", "0"),
				celdas(puntuaciones()));
	}

	@Test
	public void cancelarNoGuarda() {
		acabarPartida(0);
		cancelar();
		assertNull(shadowOf(actividad).getNextStartedActivity());
		actividad.verPuntuaciones();
		assertEquals(CABECERA, celdas(puntuaciones()));
	}

	@Test
	public void limpiar() {
		acabarPartida(0);
		nombrar("Ana");
		frmPuntuaciones pantalla = puntuaciones();
		// Four header cells plus four for the one saved row.
		assertEquals(8, celdas(pantalla).size());
		pantalla.findViewById(R.id.btnLimpiarPuntuaciones).performClick();
		assertEquals(CABECERA, celdas(pantalla));
		assertEquals("still empty when opened again", CABECERA, celdas(puntuaciones()));
	}

	@Test
	public void soloLasDiezMejores() {
		TresTrisDroidBDAdapter adapter = new TresTrisDroidBDAdapter(actividad).open();
		// Ten rows of 10 to 100 points fill the table, so a new score must beat 10 to be asked for
		// a name. 6 plus 4 only ties, while 7 plus 4 gives 11.
		for (int i = 1; i <= 10; i++)
			adapter.createPuntuacion("p" + i, i * 10, i);
		adapter.close();

		acabarPartida(6);
		assertNull("a tie with the lowest score asks nothing", ShadowAlertDialog.getLatestAlertDialog());
		acabarPartida(7);
		nombrar("Nuevo");
		List<String> celdas = celdas(puntuaciones());
		// Four header cells plus ten rows: the new 11 ranks tenth, and the old 10 was deleted.
		assertEquals(44, celdas.size());
		assertEquals(List.of("1", "p10", "100", "10"), celdas.subList(4, 8));
		assertEquals(List.of("9", "p2", "20", "2"), celdas.subList(36, 40));
		assertEquals(List.of("10", "Nuevo", "11", "0"), celdas.subList(40, 44));
	}
}
