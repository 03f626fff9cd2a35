package agf.Tetris;

/**
 * Claves de los textos que cada IStringFactory traduce.
 */
public enum KeyString {
	/**
	 * Each factory needs a case for every key, or that text reads empty.
	 */
	FinJuego, Linea, Doble, Triple, TresTris, Nombre, ComoLlamas,
	Puntuaciones, LimpiarPuntuaciones, Puesto, Puntos, Lineas
}
