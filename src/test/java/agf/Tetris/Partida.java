package agf.Tetris;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as its launcher does and plays it: the test takes the timer's place and the
 * host's (surfaceChanged at 480x800: bricks of 36 px, board from x 60 to 420 and y 1 to 721).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Partida {
	protected ActivityController<TresTrisDroidActivity> controlador;
	protected TresTrisDroidActivity actividad;
	protected TresTrisView vista;

	protected void arrancar() {
		controlador = Robolectric.buildActivity(TresTrisDroidActivity.class).setup();
		actividad = controlador.get();
		vista = actividad.findViewById(R.id.vista);
		((Timer) campo("t1")).cancel();
		// The fixed 480x800 size sets the brick and board sizes that the touch coordinates rely
		// on.
		vista.surfaceChanged(vista.getHolder(), 0, 480, 800);
	}

	protected void reiniciar() {
		// A full teardown and fresh build runs onCreate again, so stored settings are read anew.
		controlador.pause().stop().destroy();
		arrancar();
	}

	protected void tic(int veces) {
		// Runs the timer's task on the test thread, one call for each tick.
		TimerTask tarea = (TimerTask) campo("TresTrisTask");
		for (int i = 0; i < veces; i++)
			tarea.run();
	}

	protected void pulsar(float x, float y) {
		long t = SystemClock.uptimeMillis();
		// This sends only the down event, so the touch stays held until soltar.
		vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	protected void soltar() {
		long t = SystemClock.uptimeMillis();
		vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	protected void tocar(float x, float y) {
		pulsar(x, y);
		soltar();
	}

	/** Every new piece is piece n from now on; a new game starts with it. */
	protected void piezas(final int n) {
		// nextInt ignores its bound, so n must be a valid piece index.
		poner("random", new Random() {
			@Override
			public int nextInt(int limite) {
				return n;
			}
		});
		vista.Arranca();
	}

	/** Drops the piece with touches below the board, then ticks until it locks. */
	protected void colocar() {
		int y;
		// Each touch below the board moves the piece down one row. The loop stops once the piece
		// no longer moves.
		do {
			y = (Integer) campo("yFicha");
			tocar(240, 760);
		} while ((Integer) campo("yFicha") != y);
		int puntos = (Integer) campo("puntos");
		// Locking adds points. The 60-tick limit keeps a piece that never locks from hanging the
		// test.
		for (int i = 0; i < 60 && (Integer) campo("puntos") == puntos; i++)
			tic(1);
	}

	/** Fills every row but its first column. */
	protected void llenar(int desdeFila) {
		// This is the view's own array, so writes here change the game.
		int[][] tablero = (int[][]) campo("tablero");
		for (int i = desdeFila; i < 20; i++)
			for (int j = 1; j < 10; j++)
				tablero[i][j] = 1;
	}

	/**
	 * Starts a game with a touch above the board, fills it and lets the piece lock: the game ends
	 * with puntosPrevios plus the 4 points of that piece.
	 */
	protected List<String> acabarPartida(int puntosPrevios) {
		tocar(240, 0);
		llenar(0);
		poner("puntos", puntosPrevios);
		for (int i = 0; i < 60 && !(Boolean) campo("finJuego"); i++)
			tic(1);
		// One more tick after finJuego, then idling the main looper delivers what the game posted.
		tic(1);
		// Robolectric's main looper runs posted messages only when it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return dibujar();
	}

	protected void nombrar(String nombre) {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialogo).getView()).setText(nombre);
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void cancelar() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the scores screen that the app last started. */
	protected frmPuntuaciones puntuaciones() {
		// Peeking leaves the intent queued, so the same screen can be opened again later.
		Intent intent = shadowOf(actividad).peekNextStartedActivity();
		return Robolectric.buildActivity(frmPuntuaciones.class, intent).setup().get();
	}

	protected List<String> celdas(frmPuntuaciones pantalla) {
		GridView grid = pantalla.findViewById(R.id.gvPuntuaciones);
		List<String> celdas = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			celdas.add((String) grid.getAdapter().getItem(i));
		return celdas;
	}

	/** Draws a frame and returns the texts drawn on it. */
	protected List<String> dibujar() {
		final List<String> textos = new ArrayList<>();
		// Only drawText is recorded. All other drawing goes to a throwaway bitmap.
		vista.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String texto, float x, float y, Paint p) {
				textos.add(texto);
			}
		});
		return textos;
	}

	protected Object campo(String nombre) {
		try {
			return buscar(nombre).get(vista);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected void poner(String nombre, Object valor) {
		try {
			buscar(nombre).set(vista, valor);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private Field buscar(String nombre) throws NoSuchFieldException {
		// Fields are found by name, so renaming one breaks these tests at run time, not at compile
		// time.
		Field f = TresTrisView.class.getDeclaredField(nombre);
		f.setAccessible(true);
		return f;
	}
}
