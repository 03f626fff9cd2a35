/*
 * Hosts the game screen. onCreate hands the layout's score, line and next-piece views, the shared
 * preferences and a main-thread Handler to the TresTrisView, then routes every touch on it to the
 * view. The options menu switches sound and language through the view, which holds that state.
 * onPause pauses the game, and verPuntuaciones opens frmPuntuaciones in the view's current
 * language.
 */
package agf.Tetris;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import publicidad.Publicidad;

public class TresTrisDroidActivity extends Activity {

	private TresTrisView vista;
	private Menu menu;

	/**
	 * Idioma 2 es inglés; cualquier otro, español (1).
	 */
	public static IStringFactory EstablecerIdioma(int id){
		// Any id but 2, including 0 or an unknown number, gives Spanish, so the result is never
		// null.
		if(id==2)
			return new StringFactoryIngles();
		return new StringFactoryEspanol();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		vista=findViewById(R.id.vista);
		vista.txtPuntos=findViewById(R.id.txtPuntos);
		vista.txtLineas=findViewById(R.id.txtLineas);
		vista.imgSig=findViewById(R.id.imgSig);
		vista.configuracion=PreferenceManager.getDefaultSharedPreferences(this);
		// Sound starts on when SonidoActivado has never been saved.
		vista.sonidoActivo=vista.configuracion.getBoolean("SonidoActivado", true);
		// El mensaje 123 llega del temporizador al acabar la partida.
		vista.mHandler=new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg){
				if(msg.what==123)
					Publicidad.MostrarAnuncio();
			}
		};
		vista.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				vista.onTouch(event);
				// Returning true marks each event as handled, so the view's own onTouchEvent is
				// not called for it.
				return true;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		vista.SetPausado(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu=menu;
		// Only one sound item is shown: the one that switches to the opposite of the current
		// setting. ConmutarSonido gets the menu so it can swap their visibility.
		menu.add(Menu.NONE, 61, Menu.NONE, "Sonido sí").setVisible(!vista.sonidoActivo);
		menu.add(Menu.NONE, 62, Menu.NONE, "Sonido no").setVisible(vista.sonidoActivo);
		menu.add(Menu.NONE, 1, Menu.NONE, "Español");
		menu.add(Menu.NONE, 2, Menu.NONE, "English");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case 61:
			vista.ConmutarSonido(true, menu);
			return true;
		case 62:
			vista.ConmutarSonido(false, menu);
			return true;
		case 1:
		case 2:
			// Item ids 1 and 2 equal the GetId values of the two string factories, so the item id
			// is passed on as the language.
			vista.EstablecerIdioma(item.getItemId(), true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void verPuntuaciones(){
		Intent intent=new Intent(this, frmPuntuaciones.class);
		intent.putExtra("idioma", vista.GetStringFactory().GetId());
		startActivity(intent);
	}
}
