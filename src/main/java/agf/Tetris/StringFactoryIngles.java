/*
 * Gives the English text for each KeyString key through one switch; GetId returns 2, the only id
 * for which TresTrisDroidActivity.EstablecerIdioma builds this class.
 */
package agf.Tetris;

public class StringFactoryIngles implements IStringFactory {

	public String GetString(KeyString clave){
		switch(clave){
		case FinJuego: return "Game over";
		case Linea: return "Line";
		case Doble: return "Double";
		case Triple: return "Triple";
		case TresTris: return "TresTris";
		case Nombre: return "Name";
		case ComoLlamas: return "What is your name?";
		case Puntuaciones: return "High scores";
		case LimpiarPuntuaciones: return "Clear scores";
		case Puesto: return "Rank";
		case Puntos: return "Points";
		case Lineas: return "Lines";
		}
		// Reached only by a KeyString constant without a case; a null clave makes the switch throw
		// first.
		return "";
	}

	public int GetId(){
		return 2;
	}
}
