/*
 * Runs a falling-block game on a 20-row by 10-column grid drawn in a SurfaceView. A
 * java.util.Timer calls TresTrisTask.run every 10 ms, and each tick does three things: it repeats
 * the held touch direction, drops the current piece one row, and when the piece can fall no
 * further it copies it into tablero, clears full rows, adds score and raises speed. onTouch and
 * onTouchDown run on the UI thread and set the direction, rotate the piece, or start or resume a
 * game. onDraw reads the same shared fields to paint the board and labels, and when a game ends it
 * opens the high-score dialog.
 */
package agf.Tetris;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TresTrisView extends SurfaceView implements SurfaceHolder.Callback 
{	
	/**
	 * Sounds play only while this is true; ConmutarSonido changes it and stores it in
	 * configuracion.
	 */
	public boolean sonidoActivo;
	public SharedPreferences configuracion;
	private SoundPool soundPool;
	private int soundIdColoc;
	private int soundIdLinea;
	private int soundIdMovi;
	private int soundIdPerdido;
	public int flujodemusica;
	/**
	 * onDraw writes to txtPuntos, txtLineas and imgSig on every frame, so the host assigns them
	 * before the first draw.
	 */
	public TextView txtPuntos;
	public TextView txtLineas;
	public ImageView imgSig;
	/**
	 * Supplies the on-screen label texts by KeyString; EstablecerIdioma replaces it.
	 */
	private IStringFactory sf;
	private final int nFilas=20;
	private final int nColus=10;
	private int xTablero;
	private int yTablero;
	/**
	 * Board cells indexed [row][column], where 0 is empty and 1 to 7 is the value of the piece
	 * that was locked there, which onDraw maps to paintFichas[value-1].
	 */
	private int[][] tablero;
	private int[][][] defFichas;
	/**
	 * Column and row of the top-left corner of the piece's 4x4 matrix on the board; yFicha goes
	 * negative so that the piece's upper rows can sit above the board.
	 */
	private int xFicha;
	private int yFicha;
	/**
	 * Working copy of the current shape, rotated in place, so the defFichas templates are never
	 * changed.
	 */
	private int[][] defFichaActual;
	private int fichaActual;
	private int fichaSiguiente;
	private int puntos;
	private int lineasTotales;
	private int lineas;
	/**
	 * Speed is counted in timer ticks between drops: it starts at 50 ticks and loses factor (5)
	 * ticks per level, with a floor of 0. Level 1 drops every 50 ticks, level 2 every 45, and from
	 * level 11 the piece drops on every tick.
	 */
	private final int LineasPorNivel=10;
	private final double velocidadInicial=50;
	private final double factor=5;
	private double velocidad;
	/**
	 * Ticks left until the next gravity drop.
	 */
	private double contador;
	/**
	 * Ticks left before a held direction may act again; onTouchDown sets it to 10.
	 */
	private double contadorTecla;
	private long ultimoTouch;
	private final long TiempoEntreTouch=200;
	private Paint[] paintFichas;
	private Random random;
	private SurfaceHolder holder;
	private int ancho;
	private int alto;
	/**
	 * Cell size in pixels; it stays 0 until surfaceChanged sizes the board.
	 */
	private int TamañoLadrillo=0;
	private Canvas _canvas;
	private Paint p1;
	private Paint gris;
	private Paint p2;
	/**
	 * GuardarFinJuego is raised when a game is lost, and onDraw lowers it, so the score check runs
	 * once per lost game.
	 */
	private Boolean finJuego;
	private Boolean GuardarFinJuego;
	private TresTrisDroidBDAdapter adapter;
	/**
	 * True while the name dialog is open; touches then do not restart or resume a game.
	 */
	private boolean EnVentanaModal;
	private Boolean pausado;
	private Path[] Flechas;
	/**
	 * aux1 keeps the shape from before a rotation so it can be restored if the rotated shape
	 * collides; aux2 receives the rotated matrix.
	 */
	private int[][] aux1=new int[4][4];
	private int[][] aux2=new int[4][4];
	private Timer t1;
	private TresTrisTask TresTrisTask;
	public MediaPlayer mp;
	public SoundPool sp;
	/**
	 * Written by onTouch on the UI thread and read and cleared by the timer thread.
	 */
	private DireccionTouch direccionTouch;
	/**
	 * Receives message 123 from the timer task when a game is lost.
	 */
	Handler mHandler;
	

    
    /**
     * While pausado is true, each timer tick skips both touch-repeat and gravity.
     */
    public void SetPausado(boolean estaPausado){
    	if (this.pausado!=estaPausado){
    		this.pausado=estaPausado;
    	}
    }
    
    
    
	/**
	 * Runs only while tablero is null, so a second call does not rebuild the game. It also skips
	 * setup in the layout editor, where no database or sounds are available.
	 */
	public void inicializa() { 
		if(tablero==null){
			if(!this.isInEditMode()){ //para que funcione en el editor gráfico
				inicializaApli();
				inicializaPartida();
			}
		}
	}
	
	
    public TresTrisView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inicializa();
    }

    public TresTrisView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inicializa();
     }

    public TresTrisView(Context context) {
		super(context);
		inicializa();
     }
    
    
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	public void inicializaApli(){ //Este método crea los objetos de la aplicación: idioma, pinturas, tablero, piezas, temporizador y sonidos
		
		adapter = new TresTrisDroidBDAdapter(getContext());
    	adapter.open();
		Cursor CursorOpciones=adapter.GetOpciones();
		int idIdioma=1;
		// With no options row, the language id stays 1.
		if(CursorOpciones.getCount()>0){
			idIdioma=CursorOpciones.getInt(0);
		}
		CursorOpciones.close();
		adapter.close();
		EstablecerIdioma(idIdioma, false);
		//inicializamos objetos de la pantalla
		this.setDrawingCacheEnabled(false);
		random=new Random();
		holder=getHolder();
		holder.addCallback(this);//para recibir actualizaciones
		p1=new Paint();
		p1.setColor(Color.WHITE);//color para texto
		p1.setStyle(Style.FILL);
		gris=new Paint();
		gris.setColor(Color.LTGRAY);//color para bordes ladrillos
		gris.setStyle(Style.FILL);
		p2=new Paint();
		p2.setColor(Color.GRAY);//color para tablero de juego
		
		paintFichas=new Paint[7];
		// Index 0 of c is never used because paintFichas[i] takes c[i+1]. A cell value v is
		// therefore drawn with c[v]: 1 red, 2 green, 3 blue, 4 magenta, 5 yellow, 6 cyan and 7
		// orange.
		int c[]= new int[]{Color.BLACK,Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA,Color.YELLOW,Color.CYAN, Color.argb(0xff,0xff,0x80,0x00)};
		for(int i = 0;i<7; i++){
			paintFichas[i]=new Paint();
			paintFichas[i].setColor(c[i+1]);
			paintFichas[i].setStyle(Style.FILL);
		}
		
		//inicializamos array
		tablero=new int[nFilas][];
		for(int i=0; i<nFilas;i++)
			tablero[i]=new int[nColus];
		
		CreaDefPiezas();
		
		defFichaActual=new int[4][4];
		
		Flechas=new Path[3];
		
		 t1 = new Timer();
		 
		TresTrisTask=new TresTrisTask(this);
		
		
		soundPool= new SoundPool(16, AudioManager.STREAM_MUSIC, 0); 
		
		soundIdColoc=soundPool.load(getContext(), R.raw.coloc , 1);
		soundIdLinea=soundPool.load(getContext(), R.raw.linea , 1);
		soundIdMovi=soundPool.load(getContext(), R.raw.movi , 1);
		soundIdPerdido=soundPool.load(getContext(), R.raw.perdido , 1);
	}
	
	/**
	 * A TimerTask can be scheduled only once. This method is reached only through inicializa, and
	 * later games restart through Arranca while the same task keeps running.
	 */
	public void inicializaPartida(){ //Este método inicializa una nueva partida y arranca el temporizador del juego
		direccionTouch=DireccionTouch.Ninguna;
		Arranca();
		// First tick after 10 ms, then one tick every 10 ms; all speeds and counters are measured
		// in these ticks.
		t1.schedule(TresTrisTask, 10, 10);
	}
	
	public void EstablecerIdioma(int id, Boolean actualizarBD){
		sf=TresTrisDroidActivity.EstablecerIdioma(id);
		
		// When actualizarBD is true, the id reported by the new factory is saved as the language
		// option.
		if(actualizarBD){
			this.adapter.open();
			this.adapter.UpdateOpciones(sf.GetId());
			this.adapter.close();
		}
	}
	
	/**
	 * Game loop running on the Timer thread, which is why it repaints with postInvalidate. Because
	 * run is synchronized on the task instance, onTouchDown locks the same object while it rotates
	 * the piece.
	 */
	class TresTrisTask extends TimerTask { 
		/**
		 * Set when a game is lost; on the next tick EnviarPubli sends message 123 and the flag is
		 * cleared.
		 */
		private boolean ep;

		TresTrisView vista;
		
		public TresTrisTask(TresTrisView tv) {
			vista=tv;
		}

		public synchronized void run() { 
			if(ep){
				EnviarPubli();
				ep=false;
			}
			if(!pausado&&!finJuego){
				// A held direction acts only after contadorTecla has counted down and more than
				// 200 ms have passed since the last move. A held arrow therefore repeats at most
				// about every 200 ms.
				if(contadorTecla>0){
					contadorTecla--;
				}else{ //TouchListener
					long ahora=Calendar.getInstance().getTime().getTime();
					if(ahora-ultimoTouch>TiempoEntreTouch){
						ultimoTouch=ahora;
						contadorTecla=10;
						
						// Each direction only changes nx or ny after PuedeMover accepts the new
						// position.
						int nx=xFicha;
						int ny=yFicha;
	
						switch(direccionTouch){
						case Derecha:
							if(PuedeMover(ny,nx+1))
								nx++;
							break;
						case Izquierda:
							if(PuedeMover(ny,nx-1))
								nx--;
							break;
						case Giro:
							// A rotation happens once in onTouchDown and is never repeated by
							// holding, so the direction is cleared here.
							direccionTouch=DireccionTouch.Ninguna;
							break;
						case Abajo:
							if(PuedeMover(ny+1,nx))
								ny++;
							break;
						default:
						}
						if(PuedeMover(ny,nx)){
							yFicha=ny;
							xFicha=nx;
						}else
							direccionTouch=DireccionTouch.Ninguna;
					}
					// Repaints on every tick in which the repeat counter is at zero, whether or
					// not the piece moved.
					postInvalidate();
				}
				
				if(contador>0){
					contador--;
				}else{
					contador=velocidad;
					if(PuedeMover(yFicha+1,xFicha)){
						yFicha++;
						sonido(soundIdMovi);
									
					} else{
						// The piece cannot drop, so it locks in place. Cells still above the board
						// (yFicha+i < 0) are discarded, and the rest of the board keeps the
						// piece's values.
						direccionTouch=DireccionTouch.Ninguna;
						//meter ficha en tablero
						for(int i=0;i<4;i++)
							for(int j=0;j<4;j++){
								if(defFichaActual[i][j]!=0)
									if(yFicha+i<nFilas)
										if(yFicha+i>=0)
											if(xFicha+j<nColus)
												tablero[yFicha+i][xFicha+j]=defFichaActual[i][j];
							}
						// Level before this lock's cleared lines are counted; for example, 23
						// total lines gives level 3. Each locked piece scores 4 points per level.
						int nivelAnterior= lineasTotales/LineasPorNivel+1;
						//puntos por apilar
						puntos+=nivelAnterior*4;
						//puntos por quitar líneas
						lineas= QuitarLineasCompletas();
						// Line score follows the triangle series 10, 30, 60 and 100 for 1 to 4
						// lines, times the level. For example, 4 lines at level 2 gives 4*5*10/2*2
						// = 200.
						puntos+=lineas*(lineas+1)*10/2 *nivelAnterior;
						//puntos por Tablero Vacio
						if(lineas>0)
							if(TableroVacio())
								puntos+=nivelAnterior*200;
						
						
						lineasTotales=lineasTotales+lineas;
						//velocidad
						int nivel=lineasTotales/LineasPorNivel+1;
						// Runs once per level gained. For example, going from 9 to 12 lines moves
						// from level 1 to 2, so velocidad goes from 50 to 45 and contador is
						// capped at 45.
						for(int i=0;i<nivel-nivelAnterior;i++){
							velocidad-=factor;
							if(velocidad<0)
								velocidad=0;
							if(contador>velocidad)
								contador=velocidad;
						}
						// The previewed piece becomes current at column 3, and CalculaFilaInicial
						// sets its row. If it already collides there, the game is lost: the game
						// pauses, GuardarFinJuego makes onDraw offer score saving, and ep
						// schedules the message.
						fichaActual=fichaSiguiente;
						fichaSiguiente=random.nextInt(7);
						Copiar(defFichas[fichaActual],defFichaActual);
						yFicha=CalculaFilaInicial();
						xFicha=3;
						if(!PuedeMover(yFicha, xFicha)){
							pausado=true;
							finJuego=true;
							GuardarFinJuego=true;
							TresTrisTask.ep=true;
							sonido(soundIdPerdido);
						}else{
							sonido(soundIdColoc);
						}
					}
					postInvalidate();
				}
			}
		}
		
		
		/**
		 * Scans from the bottom row upward and stops at the first non-zero cell.
		 */
		private boolean TableroVacio() {
			boolean res=true;
			for(int i=nFilas-1;res&&i>=0;i--){
				for(int j=0;res&&j<nColus;j++){
					if(tablero[i][j]==0)
						res=true;
					else
						res=false;
				}
			}
			return res;
		}
		
		
		/**
		 * Scans rows from the bottom up. A full row is removed by shifting every row above it down
		 * one and blanking row 0. The i++ cancels the loop's i-- so the same index is checked
		 * again, since it now holds the row that was above. For example, if rows 18 and 19 are
		 * full, row 19 is cleared twice and the method returns 2.
		 */
		private int QuitarLineasCompletas() {
			int res=0;
			for(int i=nFilas-1;i>=0;i--){
				Boolean completa=true;
				for(int j=0;j<nColus&&completa;j++){
					if(tablero[i][j]==0)
						completa=false;
				}
				if(completa){
					//borrar fila
					//mover filas anteriores desplazamiento efecto de bajada en "Z"
					for(int k=i;k>0;k--)
						moverFila(k-1,k);
					//limpiar lina superior
					for(int k=0;k<nColus;k++)
						tablero[0][k]=0;
					res++;
					sonido(soundIdLinea);
					i++;
				}
			}
			return res;
		}
	
		
		private void moverFila(int origen, int destino){
			for(int i=0;i<nColus;i++)
				tablero[destino][i]=tablero[origen][i];
		
		}
		
		/**
		 * Each effect is played at full volume with no loop.
		 */
		private void sonido(int idSonido){
			if(sonidoActivo)
				soundPool.play(idSonido, 1.0f, 1.0f, 1, 0, 1.0f);
		}
		/**
		 * Sends message 123 with no payload through mHandler; whatever handles it runs on
		 * mHandler's thread.
		 */
		public void EnviarPubli(){
			Message messagePubli=mHandler.obtainMessage(123,null);
			messagePubli.sendToTarget();
		}
		
		
	}
    
	private void CreaDefPiezas() {
		defFichas=new int[7][][];
		
		for(int i=0;i<7;i++)
			defFichas[i]=new int[4][4];
		int n=0;
		
		//ficha1
		defFichas[n][0][0] = 0;defFichas[n][0][1] = 0;defFichas[n][0][2] = 0;defFichas[n][0][3] = 0;
		defFichas[n][1][0] = 0;defFichas[n][1][1] = 0;defFichas[n][1][2] = 0;defFichas[n][1][3] = 0;
        defFichas[n][2][0] = 1;defFichas[n][2][1] = 1;defFichas[n][2][2] = 1;defFichas[n][2][3] = 1;
        defFichas[n][3][0] = 0;defFichas[n][3][1] = 0;defFichas[n][3][2] = 0;defFichas[n][3][3] = 0;
        
        //ficha2
        n++;
		defFichas[n][0][0] = 0;defFichas[n][0][1] = 0;defFichas[n][0][2] = 0;defFichas[n][0][3] = 0;
		defFichas[n][1][0] = 0;defFichas[n][1][1] = 2;defFichas[n][1][2] = 2;defFichas[n][1][3] = 0;
        defFichas[n][2][0] = 0;defFichas[n][2][1] = 2;defFichas[n][2][2] = 2;defFichas[n][2][3] = 0;
        defFichas[n][3][0] = 0;defFichas[n][3][1] = 0;defFichas[n][3][2] = 0;defFichas[n][3][3] = 0;
        
        //ficha3
        n++;
		defFichas[n][0][0] = 0;defFichas[n][0][1] = 0;defFichas[n][0][2] = 3;defFichas[n][0][3] = 0;
		defFichas[n][1][0] = 3;defFichas[n][1][1] = 3;defFichas[n][1][2] = 3;defFichas[n][1][3] = 0;
        defFichas[n][2][0] = 0;defFichas[n][2][1] = 0;defFichas[n][2][2] = 0;defFichas[n][2][3] = 0;
        defFichas[n][3][0] = 0;defFichas[n][3][1] = 0;defFichas[n][3][2] = 0;defFichas[n][3][3] = 0; 
        
        //ficha4
        n++;
		defFichas[n][0][0] = 4;defFichas[n][0][1] = 4;defFichas[n][0][2] = 4;defFichas[n][0][3] = 0;
		defFichas[n][1][0] = 0;defFichas[n][1][1] = 0;defFichas[n][1][2] = 4;defFichas[n][1][3] = 0;
        defFichas[n][2][0] = 0;defFichas[n][2][1] = 0;defFichas[n][2][2] = 0;defFichas[n][2][3] = 0;
        defFichas[n][3][0] = 0;defFichas[n][3][1] = 0;defFichas[n][3][2] = 0;defFichas[n][3][3] = 0; 
        
        //ficha5
        n++;
		defFichas[n][0][0] = 5;defFichas[n][0][1] = 5;defFichas[n][0][2] = 0;defFichas[n][0][3] = 0;
		defFichas[n][1][0] = 0;defFichas[n][1][1] = 5;defFichas[n][1][2] = 5;defFichas[n][1][3] = 0;
        defFichas[n][2][0] = 0;defFichas[n][2][1] = 0;defFichas[n][2][2] = 0;defFichas[n][2][3] = 0;
        defFichas[n][3][0] = 0;defFichas[n][3][1] = 0;defFichas[n][3][2] = 0;defFichas[n][3][3] = 0; 
      
        //ficha6
        n++;
		defFichas[n][0][0] = 0;defFichas[n][0][1] = 6;defFichas[n][0][2] = 6;defFichas[n][0][3] = 0;
		defFichas[n][1][0] = 6;defFichas[n][1][1] = 6;defFichas[n][1][2] = 0;defFichas[n][1][3] = 0;
        defFichas[n][2][0] = 0;defFichas[n][2][1] = 0;defFichas[n][2][2] = 0;defFichas[n][2][3] = 0;
        defFichas[n][3][0] = 0;defFichas[n][3][1] = 0;defFichas[n][3][2] = 0;defFichas[n][3][3] = 0;
        
        //ficha7
        n++;
        defFichas[n][0][0] = 0;defFichas[n][0][1] = 7;defFichas[n][0][2] = 0;defFichas[n][0][3] = 0;
		defFichas[n][1][0] = 7;defFichas[n][1][1] = 7;defFichas[n][1][2] = 7;defFichas[n][1][3] = 0;
        defFichas[n][2][0] = 0;defFichas[n][2][1] = 0;defFichas[n][2][2] = 0;defFichas[n][2][3] = 0;
        defFichas[n][3][0] = 0;defFichas[n][3][1] = 0;defFichas[n][3][2] = 0;defFichas[n][3][3] = 0;
        
        
		// Arranca overwrites these values before any piece moves.
		xFicha=4;//col
		yFicha=0;//fila
		
		
	}
    
    /**
     * Resets score, speed, counters and board for a new game, and draws random current and next
     * pieces from the 7 shapes.
     */
    public void Arranca(){
		finJuego=false;
		GuardarFinJuego=false;
		velocidad=velocidadInicial;
		contador=velocidad;
		contadorTecla=10;
		ultimoTouch= Calendar.getInstance().getTime().getTime();
		puntos=0;
		lineasTotales=0;
		xFicha=3;
		InicializaArray(tablero,0);
		fichaActual=random.nextInt(7);
		fichaSiguiente=random.nextInt(7);
		Copiar(defFichas[fichaActual], defFichaActual);
		yFicha=CalculaFilaInicial();
		
		// A new game starts paused. The first touch in onTouchDown resumes it.
		pausado=true;
		EnVentanaModal=false;
    }

	/**
	 * Fills every cell of the board with valor; Arranca uses it to empty the board.
	 */
	private void InicializaArray(int[][] matriz, int valor) {
		int filas=matriz.length;
		int columnas=matriz[0].length;
		for(int i=0;i<filas;i++){
			for(int j=0;j<columnas;j++)
				tablero[i][j]=valor;
		}
		
	}
	
	private int CalculaFilaInicial() {
		boolean filaVacia=true;
		int i=defFichaActual.length-1;
		while( i>=0&&filaVacia){
			
			filaVacia = FilaVacia(defFichaActual[i]);
			i--;
		}
			i++;
		return -i;
	}

	/**
	 * True when every cell of the row is 0.
	 */
	private Boolean FilaVacia(int[] fila) {
		boolean res=true;
		for(int i=fila.length-1;i>=0&&res;i--){
			if(fila[i]==0)
				res=true;
			else
				res=false;
		}
		return res;
	}
	
	/**
	 * Comprueba si puede mover en el tablero la pieza actual a las coordenadas Y, X.
	 * @param Y Fila de la coordenadas
	 * @param X Columna de la coordenadas
	 * @return true si es posible, si no false
	 */
	private boolean PuedeMover(int Y, int X) {
	        try {
				for(int i=0; i < 4;++i)
				for (int j=0; j < 4;++j)
					if( defFichaActual[i][j]==0)
						continue; //se trata de datos no necesarios
					else if( Y+i >= nFilas || X+j >= nColus || X+j < 0 ||
							(Y+i >= 0  &&  tablero[Y+i][X+j]!=0)) 
						//no están la pieza dentro de los límites horizontales 
						//o no está asentada encima de otra pieza
	                    return false;
	        } catch (Exception e) {
				Log.e("ERROR PuedeMover", e.getMessage());
				return false;
			}
	return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try{
			super.onDraw(canvas);
			setBackgroundResource(R.drawable.fondo);
			txtPuntos.setText(Integer.toString(puntos));
			txtLineas.setText(Integer.toString(lineasTotales));
			final int id;
			switch (fichaSiguiente){
			case 0:id=R.drawable.ficha0;break;
			case 1:id=R.drawable.ficha1;break;
			case 2:id=R.drawable.ficha2;break;
			case 3:id=R.drawable.ficha3;break;
			case 4:id=R.drawable.ficha4;break;
			case 5:id=R.drawable.ficha5;break;
			case 6:id=R.drawable.ficha6;break;
			default:id=-1;break;
			}
			
			imgSig.setBackgroundResource(id);
			// alto and ancho are taken from the clip bounds on every frame and drive the arrow
			// positions.
			Rect limites=canvas.getClipBounds();        
	        alto=limites.height();
	        ancho=limites.width();
	        
	        
	      //dibujamos tablero
	        canvas.drawRect(xTablero, 
	                yTablero, 
	                xTablero+TamañoLadrillo*nColus, 
	                yTablero+TamañoLadrillo*nFilas, 
	                p2);
	        canvas.drawLine(xTablero, 
	                yTablero, 
	                xTablero+TamañoLadrillo*nColus, 
	                yTablero, 
	                p1);
	        canvas.drawLine(xTablero-1, 
	                yTablero, 
	                xTablero-1, 
	                yTablero+TamañoLadrillo*nFilas, 
	                p1);
	        canvas.drawLine(xTablero+TamañoLadrillo*nColus, 
	                yTablero, 
	                xTablero+TamañoLadrillo*nColus, 
	                yTablero+TamañoLadrillo*nFilas, 
	                p1);
	        canvas.drawLine(xTablero, 
	                yTablero+TamañoLadrillo*nFilas, 
	                xTablero+TamañoLadrillo*nColus, 
	                yTablero+TamañoLadrillo*nFilas, 
	                p1);
	        // Three touch-hint arrows sized by cell width: one pointing left at the middle of the
	        // left edge, one pointing right at the middle of the right edge, and one pointing down
	        // at the bottom centre. They are filled with paintFichas[2] (blue).
	        Flechas[0]=new Path();
	        Flechas[0].lineTo(1, alto/2);
	        Flechas[0].lineTo(TamañoLadrillo, (alto+TamañoLadrillo)/2);
	        Flechas[0].lineTo(TamañoLadrillo, (alto-TamañoLadrillo)/2);
	        Flechas[0].lineTo(1, alto/2);
	        
	        Flechas[1]=new Path();
	        Flechas[1].lineTo(ancho-1, alto/2);
	        Flechas[1].lineTo(ancho-TamañoLadrillo, (alto+TamañoLadrillo)/2);
	        Flechas[1].lineTo(ancho-TamañoLadrillo, (alto-TamañoLadrillo)/2);
	        Flechas[1].lineTo(ancho-1, alto/2);

	        Flechas[2]=new Path();
	        Flechas[2].lineTo((ancho)/2, alto-1);
	        Flechas[2].lineTo((ancho-TamañoLadrillo)/2, alto-TamañoLadrillo);
	        Flechas[2].lineTo((ancho+TamañoLadrillo)/2, alto-TamañoLadrillo);
	        Flechas[2].lineTo((ancho)/2, alto-1);
	        
	        for(int i=0;i<Flechas.length;i++)
	        	canvas.drawPath(Flechas[i], paintFichas[2]);
	 
	      //dibujamos ladrillos
	        Paint color=null;
	        for(int i=0;i<nFilas;i++)
	                for(int j=0;j<nColus;j++){
	                        if(tablero[i][j]!=0){
	                                color=paintFichas[tablero[i][j]-1];
	                                drawLadrillo(canvas, j,i,color);
	                        }
	                }
	        //dibujamos ficha actual
	        for(int i=0;i<4;i++)
	                for(int j=0;j<4;j++){
	                        if(defFichaActual[i][j]!=0){
	                        	// Piece rows still above the board are not drawn.
	                        	if(yFicha+i>=0){ //no se dibujan las filas por encima del tablero
	                                color=paintFichas[defFichaActual[i][j]-1];
	                                drawLadrillo(canvas, xFicha+j,yFicha+i,color);
	                        	}
	                        }
	                }
	        
	        
	    	//colocamos etiquetas
	    	String cad="";
	    	Paint p=p1;
	    	
	    	// When a game is lost, the label is red. GuardarFinJuego is lowered before
	    	// GuardarPuntuacion runs, so only the first frame after the loss checks the high
	    	// scores.
	    	if(finJuego){
	    		cad=sf.GetString(KeyString.FinJuego);
	    		p=paintFichas[0];
	    		if(GuardarFinJuego){
	    			GuardarFinJuego=false;
	    			GuardarPuntuacion();
	    		} 
	    	}else
	    	switch(lineas){
	    		case 4: cad=sf.GetString(KeyString.TresTris);p=paintFichas[0];break;
	    		case 3: cad=sf.GetString(KeyString.Triple);p=paintFichas[1];break;
	    		case 2: cad=sf.GetString(KeyString.Doble);p=paintFichas[2];break;
	    		case 1: cad=sf.GetString(KeyString.Linea);break;
	    		case 0: break;
	    	}

	        // The text height equals one cell. The label is centred under the board with its
	        // baseline one row below the bottom edge.
	        p.setTextSize(TamañoLadrillo);
	        if(cad!=""){	        	
		        float anchoTexto=p.measureText(cad);
		        float x=xTablero+(TamañoLadrillo*nColus-anchoTexto)/2f;
		        canvas.drawText(cad, 
		        		x, 
		        		yTablero+TamañoLadrillo*(nFilas+1), 
		        		p);
	        }
		} catch (Exception e) {
			Log.e("ERROR onDraw", e.getMessage());
		}
	}
	
	/**
	 * The name dialog keeps EnVentanaModal set until one of its buttons is pressed. Ok saves the
	 * name with the score and lines, asks the adapter to delete excess rows, and opens the score
	 * list. The cast requires that the view lives in a TresTrisDroidActivity.
	 */
	private void PedirNombreYGuardar() {
		EnVentanaModal=true;
		AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());
		final EditText input=new EditText(getContext());
		input.setSingleLine(true);
		
		alert.setView(input);
		alert.setTitle(sf.GetString(KeyString.Nombre));

		alert.setMessage(sf.GetString(KeyString.ComoLlamas));
		
		final TresTrisDroidActivity ta=(TresTrisDroidActivity)this.getContext();
		 alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    String aux = input.getText().toString();
		    	adapter.open();
		    	adapter.createPuntuacion(aux,puntos,lineasTotales);
		    	BorrarExceso();
		    	adapter.close();
		    ta.verPuntuaciones();EnVentanaModal=false;
		  }private void BorrarExceso() {
				adapter.BorrarExceso();
				
			}
		});
		
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  EnVentanaModal=false;
		  }
		});
		
		try{alert.show();}
		catch(Exception e){EnVentanaModal=false;}
		
	}

	/**
	 * Asks for a name when the table has fewer than MaxPuntuaciones rows or the score beats the
	 * lowest stored one. When the table is full, a tie with the lowest score does not qualify.
	 */
	protected void GuardarPuntuacion() {
		adapter.open();
		Cursor puntuaciones=adapter.fetchAllPuntuaciones();
		if(puntuaciones.getCount()<TresTrisDroidBDAdapter.MaxPuntuaciones||MinimaPuntuacion(puntuaciones)<puntos){			
			//guardar resultado
			PedirNombreYGuardar();
		}
		puntuaciones.close();
  		adapter.close();
	}
    
    /**
     * Reads the "puntos" column of each row; an empty cursor returns Integer.MAX_VALUE.
     */
    private int MinimaPuntuacion(Cursor puntuaciones) {
		int min=Integer.MAX_VALUE;
		int n=puntuaciones.getCount();
		int idx=puntuaciones.getColumnIndex("puntos");
		puntuaciones.moveToFirst();
		for(int i=0;i<n;i++){
			int temp=puntuaciones.getInt(idx);
			if(temp<min)
				min=temp;
			puntuaciones.moveToNext();
		}
		return min;
	}
    
    public IStringFactory GetStringFactory(){
		return this.sf;
	}

	/**
	 * x is a column and y is a row on the board. The cell is drawn 1 px inside its square, with
	 * white lower and right edges, light-grey upper and left edges, and a fill in the piece
	 * colour. With a 30 px cell and xTablero 15, column 2 spans x 75 to 105.
	 */
	private void drawLadrillo(Canvas canvas, int x, int y, Paint color) {
        canvas.drawLine(xTablero+TamañoLadrillo*x+1, //inferior
                yTablero+(y+1)*TamañoLadrillo-1, 
                xTablero+(x+1)*TamañoLadrillo-1, 
                yTablero+(y+1)*TamañoLadrillo-1, 
                p1);
        canvas.drawLine(xTablero+(x+1)*TamañoLadrillo-1, //derecho
                yTablero+TamañoLadrillo*y+1, 
                xTablero+(x+1)*TamañoLadrillo-1, 
                yTablero+(y+1)*TamañoLadrillo-1, 
                p1);
        canvas.drawLine(xTablero+TamañoLadrillo*x+1, //superior
                yTablero+TamañoLadrillo*y, 
                xTablero+(x+1)*TamañoLadrillo-1, 
                yTablero+TamañoLadrillo*y, 
                gris);
        canvas.drawLine(xTablero+TamañoLadrillo*x, //izquiedo
                yTablero+TamañoLadrillo*y+1, 
                xTablero+TamañoLadrillo*x, 
                yTablero+(y+1)*TamañoLadrillo-1, 
                gris);
        canvas.drawRect(xTablero+TamañoLadrillo*x+1,//relleno
                yTablero+TamañoLadrillo*y+1, 
                xTablero+(x+1)*TamañoLadrillo-1, 
                yTablero+(y+1)*TamañoLadrillo-1, 
                color);
	}

	/**
	 * The cell size fits 12 columns across and 22 rows down, leaving room for the arrows and
	 * label. For example, 480x800 gives min(40, 36) = 36 px, and xTablero is (480-360)/2 = 60.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		ancho=width;
		alto=height;
		TamañoLadrillo=Math.min(ancho/(nColus+2), alto/(nFilas+2));
		xTablero=(ancho-TamañoLadrillo*nColus)/2;
		yTablero=1;
		this.setBackgroundColor(Color.GRAY);
		this.setDrawingCacheEnabled(false);
		// Recreating p1 discards the text size that onDraw sets on it.
		p1=new Paint();
		p1.setColor(Color.WHITE);
		p1.setStyle(Style.FILL);
	}

	/**
	 * Paints one frame directly on the surface; later frames come through invalidate and onDraw.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		_canvas = holder.lockCanvas();
		
		draw(_canvas);
		holder.unlockCanvasAndPost(_canvas);
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	@Override
	protected void onDetachedFromWindow() { //al cerrar la actividad se paran el temporizador y los sonidos
		super.onDetachedFromWindow();
		t1.cancel();
		soundPool.release();
	}

	/**
	 * The host forwards touch events here. Lifting the finger clears the held direction so the
	 * timer stops repeating it; the ACTION_UP case falls through to an empty default.
	 */
	public void onTouch(MotionEvent event) {
		int action=event.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_UP:
			direccionTouch=DireccionTouch.Ninguna;
		default:
		}
		
	}

	/**
	 * While paused or after a loss, a touch only resumes the game, restarting it first if it was
	 * lost, and does not move the piece. Otherwise the touch area decides the action: inside the
	 * board rotates the piece, left of the board moves it left, right of the board moves it right,
	 * and below the board drops it one row. Resetting contadorTecla gives about 100 ms before the
	 * timer repeats the direction.
	 */
	private void onTouchDown(MotionEvent event) {
		// con un diálogo abierto el toque no reinicia ni reanuda la partida
		if((this.pausado||this.finJuego)&&!EnVentanaModal){
			if(this.finJuego)
				this.Arranca();
			pausado=false;			
		}else{
			contadorTecla=10;
			float xToque=event.getX();
			float yToque=event.getY();
			Boolean hayCambios=false;
			
			if(this.xTablero<xToque&&
				xToque<xTablero+TamañoLadrillo*nColus&&
				this.yTablero<yToque&&
				yToque<yTablero+TamañoLadrillo*nFilas){
				direccionTouch=DireccionTouch.Giro;
				// The same monitor as TresTrisTask.run, so a tick never sees or locks a
				// half-rotated piece.
				synchronized(TresTrisTask){ //el temporizador no mueve ni coloca la ficha a medio girar
					Copiar(this.defFichaActual, aux1);
					aux2=girarIzq(this.defFichaActual);
					Copiar(aux2,this.defFichaActual);
					if(PuedeMover(yFicha,xFicha))
						hayCambios=true; //Giro actual
					else
						Copiar(aux1, this.defFichaActual);
				}
			}else if(xToque<xTablero){
				direccionTouch=DireccionTouch.Izquierda;
				if(PuedeMover(yFicha,xFicha-1)){
					xFicha--;
					hayCambios=true;//izquierda
				}
			}else	if(xTablero+TamañoLadrillo*nColus<xToque){
				direccionTouch=DireccionTouch.Derecha;
				if(PuedeMover(yFicha,xFicha+1)){
					xFicha++;
					hayCambios=true;//Derecha
				}
			}else	if(yToque>yTablero+TamañoLadrillo*nFilas){
				direccionTouch=DireccionTouch.Abajo;
				if(PuedeMover(yFicha+1,xFicha)){
					yFicha++;
					hayCambios=true;//Abajo
				}
			}
			
			if(hayCambios){
				this.invalidate();
			}
		}
	}
	
	private void centrar(int[][] A) {
		int izq=0;
		int der=A.length-1;
		int arr=0;
		int abj=A.length-1;
		boolean vacio=true;
		while(izq<A.length&&vacio){
			for(int i=0;vacio&&i<A.length;i++)
				if(A[i][izq]!=0)
					vacio=false;
			if(vacio)
				izq++;
		}
		vacio=true;
		while(der>0&&vacio){
			for(int i=0;vacio&&i<A.length;i++)
				if(A[i][der]!=0)
					vacio=false;
			if(vacio)
				der--;
		}vacio=true;
		while(arr<A.length&&vacio){
			for(int i=0;vacio&&i<A.length;i++)
				if(A[arr][i]!=0)
					vacio=false;
			if(vacio)
				arr++;
		}vacio=true;
		while(abj<A.length&&vacio){
			for(int i=0;vacio&&i<A.length;i++)
				if(A[abj][i]!=0)
					vacio=false;
			if(vacio)
				abj--;
		}
		int tam=der-izq+1;
		int hueco=A.length-tam;
		int izq2=hueco/2;
		
		if(izq!=izq2){
			if(izq< izq2){
				int dif=izq2-izq;//derecha
				//mover columnas n veces
				for(int j=A.length-1;j>=dif;j--)
					for(int i=0;i<A.length;i++)
						A[i][j]=A[i][j-dif];
					
				//borrar columnas a mano izquierda
				for(int i=0;i<dif;i++)
					for( int j=0;j<A.length;j++)
						A[j][i]=0;
			}
			else{
				int dif=izq-izq2;//izquierda
				//mover columnas n veces
				for(int j=0;j<A.length-1;j++)
					for(int i=0;i<A.length;i++)
						A[i][j]=A[i][j+dif];
					
				//borrar columnas a mano derecha
				for(int i=0;i<dif;i++)
					for( int j=0;j<A.length;j++)
						A[j][A.length-1-i]=0;
			}
		}
		
	}

	/**
	 * Rotates a square matrix 90 degrees counter-clockwise into a new array, so that element
	 * [i][j] goes to [n-1-j][i], then centres the result horizontally.
	 */
	private int[][] girarIzq(int[][] A) {
		int[][] res=new int[A.length][A.length];
		for(int i=0;i<A.length;i++)
			for(int j=0;j<A.length;j++)
				res[A.length-1-j][i]=A[i][j];
		centrar(res);
		return res;
	}

	/**
	 * Copies square matrix A into B element by element; B must be at least as large as A.
	 */
	private void Copiar(int[][] A, int[][] B) {
        for(int i=0;i<A.length;i++)
        	for(int j=0;j<A.length;j++)
        		B[i][j]=A[i][j];    
	}
	
	/**
	 * commit writes the setting synchronously. Menu items 61 and 62 are toggled so that exactly
	 * one of them is visible, depending on activado.
	 */
	public void ConmutarSonido(boolean activado, Menu menu){
		sonidoActivo=activado;
		SharedPreferences.Editor editor = configuracion.edit();
		editor.putBoolean("SonidoActivado", sonidoActivo);
		editor.commit();
		menu.findItem(61).setVisible(!activado);
		menu.findItem(62).setVisible(activado);	
		
	}
	
}
