/*
 * Gives the Spanish text for each KeyString key through one switch; GetId returns 1, and
 * TresTrisDroidActivity.EstablecerIdioma builds this class for any id other than 2.
 */
package agf.Tetris;

public class StringFactoryEspanol implements IStringFactory {

	public String GetString(KeyString clave){
		switch(clave){
		case FinJuego: return "Fin del juego";
		case Linea: return "Línea";
		case Doble: return "Doble";
		case Triple: return "Triple";
		case TresTris: return "TresTris";
		case Nombre: return "Nombre";
		case ComoLlamas: return "¿Cómo te llamas?";
		case Puntuaciones: return "Puntuaciones";
		case LimpiarPuntuaciones: return "Limpiar puntuaciones";
		case Puesto: return "Puesto";
		case Puntos: return "Puntos";
		case Lineas: return "Líneas";
		}
		// Reached only by a KeyString constant that has no case above; a null clave makes the
		// switch throw before any case is chosen.
		return "";
	}

	public int GetId(){
		return 1;
	}
}
