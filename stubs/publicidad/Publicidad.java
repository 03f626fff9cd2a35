/*
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and only writes a log
 * line for each ad that the game asks for.
 */
package publicidad;

import android.util.Log;

public class Publicidad {
	public static void MostrarAnuncio(){
		Log.i("Publicidad", "Anuncio pedido");
	}
}
