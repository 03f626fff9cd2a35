/*
 * Shows the saved scores in a four-column grid and lets the user clear them. onCreate styles the
 * action bar, picks the language from the "idioma" intent extra, then opens the database adapter,
 * fills the grid through GetDatos and closes the adapter again. The clear button repeats that
 * open, query and close sequence after deleting the scores, so the grid is rebuilt from the
 * emptied table.
 */
package agf.Tetris;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

public class frmPuntuaciones extends Activity {
	
	private IStringFactory sf;
	private TresTrisDroidBDAdapter adapter;
	private GridView gvPuntuaciones;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.puntuaciones);
		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(true);
		ab.setTitle("TresTris");
		ab.setSubtitle("Puntuaciones");
		ab.setLogo(R.drawable.icon);
		ab.setIcon(R.drawable.icon);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME + ActionBar.DISPLAY_SHOW_TITLE);
		ColorDrawable colorDrawable=new ColorDrawable();
		colorDrawable.setColor(0xff0099cc);		
        ab.setBackgroundDrawable(colorDrawable);
		 
		Intent intent = getIntent();
		// The starting intent must carry an "idioma" int extra, and sf must be set before GetDatos
		// runs because GetDatos reads every header text from it.
		int idIdioma = intent.getExtras().getInt("idioma");
		sf = TresTrisDroidActivity.EstablecerIdioma(idIdioma);
		this.setTitle(sf.GetString(KeyString.Puntuaciones));
		
		final Button btnLimpiarPuntuaciones = findViewById(R.id.btnLimpiarPuntuaciones);
		gvPuntuaciones = findViewById(R.id.gvPuntuaciones);
		this.adapter = new TresTrisDroidBDAdapter(this);
    	// GetDatos queries through the adapter, so it has to run between open and close.
    	this.adapter.open();
    	GetDatos();
    	this.adapter.close();
    	
    	btnLimpiarPuntuaciones.setText(sf.GetString(KeyString.LimpiarPuntuaciones));
    	
    	btnLimpiarPuntuaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	adapter.open();
            	// Scores are deleted first so that the following GetDatos reloads the grid with
            	// only the header row.
            	adapter.LimpiarPuntuaciones();
            	GetDatos();
            	adapter.close();
            }

          });
    	    	
	}
	
	/**
	 * Copies every score row from the cursor into one flat string array, which the grid lays out
	 * as four cells per row. It then binds the array to gvPuntuaciones and returns it.
	 */
	private Object[] GetDatos(){
		Cursor c = adapter.fetchAllPuntuaciones();
		int n = c.getCount();
		// Four columns per row; the first row holds the headers
		String[] array = new String[(n+1) * 4];
		int i=1;
    	c.moveToFirst();
    	array[0] = sf.GetString(KeyString.Puesto);
		array[1] = sf.GetString(KeyString.Nombre);
		array[2] = sf.GetString(KeyString.Puntos);
		array[3] = sf.GetString(KeyString.Lineas);
    	// Row i fills indices i*4 to i*4+3, so with two scores the array has 12 cells and the
    	// second score lands at 8 to 11. The rank is just the cursor position, and cursor column 0
    	// is not read.
    	while (i<=n){
	    	String nombre = c.getString(1);
	    	int puntos = c.getInt(2);    	
	    	int lineas = c.getInt(3);
	    	array[i*4 + 0] = Integer.toString(i);
	    	array[i*4 + 1] = nombre;
	    	array[i*4 + 2] = Integer.toString(puntos);
	    	array[i*4 + 3] = Integer.toString(lineas);
	    	i++;
	    	c.moveToNext();
	    }
    	c.close();
    	
    	gvPuntuaciones.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, array) {
            @Override
            public View getView(int position, View convertView,
                    ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView tv = view
                        .findViewById(android.R.id.text1);

                // Header cells are larger and highlighted; data rows alternate background colours
            	int cFondo;
            	float tam=14;
            	int cTexto;
            	if (position<4){
            		tam = 16;
            		cFondo=0xff4472C4;
            		cTexto=0xffffffff;
            	}else{
            		// position/4 is the grid row, so position 5 (row 1) gets a white background
            		// and position 9 (row 2) gets light blue.
            		boolean b = (((position/4) % 2) ==0);
            		if (b){
            			cFondo=0xffD9E1F2;
                	}else{
	            		cFondo=0xffffffff;
	            	}
	            	cTexto=0xff000000;
            	}
            	tv.setBackgroundColor(cFondo);
            	tv.setTextColor(cTexto);
            	tv.setTextSize(tam);
            	tv.setPadding(15, 3, 5, 0);
            	
                return view;
            }
        });    	
    	return array;
	}

}
