/*
 * Robolectric tests of TresTrisView's rules, each begun with piece 0 for every new piece, which
 * one turn makes VERTICAL. A touch at x 30 moves left and at x 450 right, both outside the board's
 * 60 to 420. A touch at y 760, below the board, moves the piece one row down, and one at (240,
 * 300) turns it. Ticks take the timer's place, and board rows are edited directly to set up lines.
 */
package agf.Tetris;

import static org.junit.Assert.*;

import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class TresTrisViewTest extends Partida {
	private static final int[][] VERTICAL = { { 0, 1, 0, 0 }, { 0, 1, 0, 0 }, { 0, 1, 0, 0 }, { 0, 1, 0, 0 } };

	@Before
	public void empezar() {
		arrancar();
		piezas(0);
	}

	@Test
	public void jugar() {
		tic(60);
		assertEquals("a new game waits for a touch", -2, campo("yFicha"));
		tocar(240, 300);
		// The first step down needs 51 ticks after the start touch; 50 leave yFicha at -2.
		tic(50);
		assertEquals(-2, campo("yFicha"));
		tic(1);
		assertEquals(-1, campo("yFicha"));

		tocar(30, 300);
		// From the start column 3, a left touch gives 2 and a right touch brings it back to 3.
		assertEquals(2, campo("xFicha"));
		tocar(450, 300);
		assertEquals(3, campo("xFicha"));
		tocar(240, 760);
		assertEquals(0, campo("yFicha"));
		tocar(240, 300);
		assertArrayEquals(VERTICAL, (int[][]) campo("defFichaActual"));
	}

	@Test
	public void tocarSostenido() throws InterruptedException {
		tocar(240, 0);
		pulsar(30, 300);
		assertEquals(2, campo("xFicha"));
		// After the wait, 11 ticks with the finger still down repeat the left move once, from 2 to
		// 1.
		Thread.sleep(250);
		tic(11);
		assertEquals("a held touch repeats", 1, campo("xFicha"));
		soltar();
		Thread.sleep(250);
		tic(11);
		assertEquals("lifting the finger stops it", 1, campo("xFicha"));
	}

	@Test
	public void giroContraLaPared() {
		tocar(240, 0);
		tocar(240, 300);
		// Starting at column 3, the fifth left move is refused at -1. VERTICAL fills its second
		// column, so xFicha -1 puts the bar in board column 0.
		for (int i = 0; i < 5; i++)
			tocar(30, 300);
		assertEquals("the wall stops the move", -1, campo("xFicha"));
		// The next turn would take bricks off the board at this column, so the piece stays
		// VERTICAL.
		tocar(240, 300);
		assertArrayEquals("a turn into the wall is undone", VERTICAL, (int[][]) campo("defFichaActual"));
	}

	@Test
	public void lineaYTableroVacio() {
		tocar(240, 0);
		int[][] tablero = (int[][]) campo("tablero");
		// Row 19 gets six bricks, leaving columns 3 to 6 open; these are the cells the unturned
		// piece fills at its start column, so locking it completes the row.
		for (int j : new int[] { 0, 1, 2, 7, 8, 9 })
			tablero[19][j] = 2;
		colocar();
		// 4 for the piece, 10 for one line, 200 for the empty board, at level 1
		assertEquals(214, campo("puntos"));
		assertArrayEquals(new int[10], tablero[19]);
		assertTrue(dibujar().contains("Línea"));
		assertEquals("214", actividad.<TextView>findViewById(R.id.txtPuntos).getText().toString());
		assertEquals("1", actividad.<TextView>findViewById(R.id.txtLineas).getText().toString());
	}

	@Test
	public void cuatroLineasSubenDeNivel() {
		tocar(240, 0);
		poner("lineasTotales", 18);
		llenar(16);
		int[][] tablero = (int[][]) campo("tablero");
		// This brick sits above the four rows to be filled. After they clear it drops to row 19,
		// so the board is not empty and no empty-board bonus is paid.
		tablero[15][9] = 3;
		// Turned VERTICAL and moved four columns left to xFicha -1, the bar fills column 0 of rows
		// 16 to 19, the only open cells in those rows.
		tocar(240, 300);
		for (int i = 0; i < 4; i++)
			tocar(30, 300);
		colocar();
		// level 2: 8 for the piece, 200 for four lines, no bonus while a brick is left
		assertEquals(208, campo("puntos"));
		assertEquals(22, campo("lineasTotales"));
		// Going from 18 to 22 lines moves to level 2, which also doubles the piece's points to 8.
		assertEquals(45.0, campo("velocidad"));
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 3 }, tablero[19]);
		assertArrayEquals(new int[10], tablero[18]);
		assertTrue(dibujar().contains("TresTris"));
	}

	@Test
	public void finDePartida() {
		// Filling the board ends the game; a single Publicidad log line shows the end-of-game
		// message reached the Handler once.
		assertTrue(acabarPartida(0).contains("Fin del juego"));
		assertEquals(1, ShadowLog.getLogsForTag("Publicidad").size());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		cancelar();

		// After the dialog is closed, a touch starts a new game with a zero score and a cleared
		// board.
		tocar(240, 300);
		assertEquals(false, campo("finJuego"));
		assertEquals(0, campo("puntos"));
		assertArrayEquals(new int[10], ((int[][]) campo("tablero"))[19]);
	}
}
