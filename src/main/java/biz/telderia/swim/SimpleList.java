package biz.telderia.swim;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import biz.telderia.swim.adapter.SimpleListViewAdapter;
import app.data.AppDatabase;

/* Простой список строк с выбором */

public class SimpleList extends AppCompatActivity {

    /**
     * Mode 1 and above show the OK menu item. Only modes above 1 return marks from the adapter.
     */
    public int mode = 1;
    /**
     * A nonzero value in mode 1 is set as the result code as soon as the screen opens.
     */
    public int itemId = 0;

    // содержит массив Int значений, которые должны быть проставлены
    // в соответствующих позиция списка после его даталоадинга
    public ArrayList<Integer> selectedIds = null;

    /**
     * Labels come from the keyItems extra. A null or empty list shows viewEmpty instead.
     */
    public ArrayList<String> items;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("keyModeSelect")) mode = extras.getInt("keyModeSelect");
            if (extras.containsKey("keyTitle")) setTitle(extras.getString("keyTitle"));
            if (extras.containsKey("keySelected")) selectedIds = extras.getIntegerArrayList("keySelected");
            if (extras.containsKey("keyItemID")) itemId = extras.getInt("keyItemID");

            items = extras.getStringArrayList("keyItems");


            // Разметить указанную позицию для списков с режимом mode==1
            if (mode == 1) {
                if (itemId != 0) {
                    // The result code is the item id itself, not RESULT_OK. The caller receives
                    // it unless a row is tapped, which sets that row's index instead.
                    setResult(itemId, null);
                }
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        if (mode >= 1) { // Of или Ok режим
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_ok_btn, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_ok) {
            // Mode 1 only finishes here and keeps the result of onCreate or of the last tapped row.
            if (mode > 1) {
                RecyclerView rw = findViewById(R.id.recyclerView);

                // создаем возвращаемый интент
                Intent intent = new Intent();

                // нужно сделать каст до кастомного адаптера
                SimpleListViewAdapter adapter = (SimpleListViewAdapter) rw.getAdapter();

                // записали отметки из адаптера в результирующий интент и закрыли активити
                if (adapter != null && adapter.selectedMarks != null)
                    intent.putExtra("keyArrayMarks", adapter.selectedMarks);

                setResult(RESULT_OK, intent);
            }

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPressNewButton(View view) {
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppDatabase db = new AppDatabase(this);

        if (items != null && items.size() > 0) {
            RecyclerView rlist = findViewById(R.id.recyclerView);
            rlist.setVisibility(View.VISIBLE);
            findViewById(R.id.viewEmpty).setVisibility(View.INVISIBLE);

            // The adapter is built on the first resume from the items and selectedIds passed in at
            // launch, and reused on later resumes.
            final SimpleListViewAdapter adapter = rlist.getAdapter() != null
                    ? (SimpleListViewAdapter) rlist.getAdapter()
                    : new SimpleListViewAdapter(items, mode, selectedIds);
            LinearLayoutManager layoutManager = new LinearLayoutManager(SimpleList.this, RecyclerView.VERTICAL, false);

            rlist.setAdapter(adapter);
            rlist.setLayoutManager(layoutManager);

            adapter.setOnItemClickListener(new SimpleListViewAdapter.ClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // mode 1: the picked index is the result code; above 1: the row's mark flips
                    if (mode == 1) {
                        adapter.idxSelected = position;
                        adapter.notifyDataSetChanged();
                        setResult(position, null);
                    } else if (mode > 1) {
                        adapter.selectedMarks[position] = 1 - adapter.selectedMarks[position];
                        adapter.notifyItemChanged(position);
                    }
                }

                @Override
                public void onItemLongClick(int position, View v) {
                }
            });

        } else {
            RecyclerView rlist = findViewById(R.id.recyclerView);
            rlist.setVisibility(View.INVISIBLE);
            findViewById(R.id.viewEmpty).setVisibility(View.VISIBLE);
        }

        db.close();
    }
}
