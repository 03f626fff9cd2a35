/*
 * Wraps the app's SQLite database. BDHelper creates the opciones and puntuaciones tables the first
 * time the database is opened. open must run before any query or write, because they all use the
 * database it returns. UpdateOpciones writes the language over the existing rows and inserts one
 * only when there are none. Scores are inserted freely, and BorrarExceso trims them back to the
 * best MaxPuntuaciones.
 */
package agf.Tetris;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de datos de la aplicación: la tabla opciones guarda el idioma y la tabla puntuaciones las
 * mejores partidas.
 */
public class TresTrisDroidBDAdapter {
	private static final String BD="TresTris.db";
	static final int MaxPuntuaciones=10;
	private final BDHelper helper;
	private SQLiteDatabase bd;

	private static class BDHelper extends SQLiteOpenHelper {
		BDHelper(Context context){
			// Version 1 with an empty onUpgrade, so existing tables are never altered.
			super(context, BD, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db){
			db.execSQL("CREATE TABLE opciones (idioma INTEGER NOT NULL)");
			db.execSQL("CREATE TABLE puntuaciones (_id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, puntos INTEGER, lineas INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		}
	}

	public TresTrisDroidBDAdapter(Context context){
		helper=new BDHelper(context);
	}

	public TresTrisDroidBDAdapter open(){
		bd=helper.getWritableDatabase();
		return this;
	}

	public void close(){
		// Closing the helper also closes the database that open returned, so bd needs a new open
		// before further use.
		helper.close();
	}

	/**
	 * Devuelve el cursor ya colocado en su primera fila: la columna 0 es el idioma.
	 */
	public Cursor GetOpciones(){
		Cursor c=bd.query("opciones", new String[]{"idioma"}, null, null, null, null, null);
		// On an empty opciones table moveToFirst returns false and there is no row, so callers
		// must check before reading column 0.
		c.moveToFirst();
		return c;
	}

	public void UpdateOpciones(int idIdioma){
		ContentValues valores=new ContentValues();
		valores.put("idioma", idIdioma);
		// With no where clause the update touches every row; a count of 0 means the table was
		// empty, so the first choice inserts the row.
		if(bd.update("opciones", valores, null, null)==0)
			bd.insert("opciones", null, valores);
	}

	public long createPuntuacion(String nombre, int puntos, int lineas){
		ContentValues valores=new ContentValues();
		valores.put("nombre", nombre);
		valores.put("puntos", puntos);
		valores.put("lineas", lineas);
		return bd.insert("puntuaciones", null, valores);
	}

	/**
	 * Las puntuaciones de mayor a menor.
	 */
	public Cursor fetchAllPuntuaciones(){
		return bd.query("puntuaciones", new String[]{"_id", "nombre", "puntos", "lineas"}, null, null, null, null, "puntos DESC");
	}

	/**
	 * Deja solo las 10 mejores puntuaciones.
	 */
	public void BorrarExceso(){
		// The subquery returns the ids of the 10 highest puntos, and every other row is deleted;
		// for example, 11 rows with distinct scores lose the lowest one.
		bd.execSQL("DELETE FROM puntuaciones WHERE _id NOT IN (SELECT _id FROM puntuaciones ORDER BY puntos DESC LIMIT ?)", new Object[]{MaxPuntuaciones});
	}

	public void LimpiarPuntuaciones(){
		bd.delete("puntuaciones", null, null);
	}
}
