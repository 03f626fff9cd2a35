package agf.Tetris;

/**
 * Textos de la aplicación en un idioma.
 */
public interface IStringFactory {
	String GetString(KeyString clave);
	/**
	 * The id travels as the idioma extra, and EstablecerIdioma(id) turns it back into a factory.
	 */
	int GetId();
}
