package agf.Tetris;

/**
 * Movimiento que pide el toque que se mantiene pulsado.
 */
public enum DireccionTouch {
	/**
	 * Ninguna means no held touch; each other value names one move.
	 */
	Ninguna, Derecha, Izquierda, Giro, Abajo
}
