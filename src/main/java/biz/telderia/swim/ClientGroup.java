/*
 * Edits one group client: its name, notes, hidden flag and the ordered list of member client ids.
 * When started with "keyItemID" above 0 it loads the stored group from AppDatabase; otherwise it
 * starts an empty new group. Members are picked in ClientListActivity and merged back without
 * duplicates in onActivityResult, and refreshList rebuilds the list from selectedIds. The hidden
 * checkbox writes to the database at once and locks the delete, save and add buttons. Save stores
 * the group with type 1 together with its members, while delete is refused when any lesson refers
 * to the group.
 */
package biz.telderia.swim;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GroupAdapter;
import app.base.BaseActivity;
import app.data.AppDatabase;
import biz.telderia.swim.model.ClientData;

import java.util.ArrayList;
import java.util.Objects;

public class ClientGroup extends BaseActivity {
    /**
     * Opened in onCreate and closed in onDestroy; every GroupAdapter built here reads client data
     * through it.
     */
    public AppDatabase db;
    /**
     * Raw list of Integer client ids; its indexes match the adapter rows, so a row's position is
     * also its index here.
     */
    public ArrayList selectedIds; // уже выбранные, в порядке добавления в группу
    /**
     * 0 means a new, unsaved group; onClickBtnSave overwrites it with the id returned by
     * saveClient.
     */
    public int clientId; // идентификатор записаного клиента
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_client_group);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        db = new AppDatabase(this);
        selectedIds = new ArrayList();

        MyApplication app = (MyApplication) getApplication();
        Bundle extras = getIntent().getExtras();
        // Stays 0 when there are no extras or "keyItemID" is absent, so the screen opens as a new
        // group.
        this.clientId = 0;
        if (extras != null)
            this.clientId = extras.getInt("keyItemID");
        if (this.clientId > 0) {
            // Replaces the empty list with the stored members, in the order listGroupClientIds
            // returns them.
            selectedIds = db.listGroupClientIds(this.clientId);

            ClientData clientItem = db.getClient(clientId);
            EditText editName = (EditText) findViewById(R.id.editName);
            EditText editInfo = (EditText) findViewById(R.id.editInfo);
            editName.setText(clientItem.family);
            editInfo.setText(clientItem.notes);
            Button btn = (Button) findViewById(R.id.btnDelete);
            btn.setVisibility(View.VISIBLE);
            CheckBox cb = (CheckBox) findViewById(R.id.checkBoxHidden);
            cb.setVisibility(View.VISIBLE);
            // A hidden group is read-only here: this applies the same button state that
            // onClickBtnHidden sets when the box is ticked.
            if (clientItem.hidden == 1)
            { // если запись заблокирована
                cb.setChecked(true);
                btn.setEnabled(false); // необходимо заблокировать возможность удаления записи
                // необходимо заблокировать возможность добавить участника группы
                View btnAdd = findViewById(R.id.floatingActionButtonAdd);
                btnAdd.setEnabled(false);
                Button btnApply = (Button) findViewById(R.id.btnSave);
                btnApply.setEnabled(false);
            }
        }
        // With no members the RecyclerView gets no adapter and stays empty.
        if (selectedIds.size() > 0) {
            refreshList();
        }
    }

    /**
     * Row listener of GroupAdapter: the adapter reaches this activity through it.
     */
    public static final class GroupItemListener implements GroupAdapter.GroupListener {
        public final ClientGroup activity;

        GroupItemListener(ClientGroup activity) {
            this.activity = activity;
        }
    }

    /**
     * Builds a new GroupAdapter over the shared selectedIds list on each call rather than
     * notifying the old one, then installs the static row listener; an empty list changes nothing.
     */
    public final void refreshList()
    {
        if (selectedIds.size() > 0)
        {
            RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerView);
            GroupAdapter adapter = new GroupAdapter(selectedIds, db);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            rv.setAdapter(adapter);
            rv.setLayoutManager(llm);
            // установить слушателя события
            GroupAdapter.listener = new GroupItemListener(this);
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches onPressNewButton; resultCode is not checked, so any reply that
        // carries the extra is merged.
        if ((requestCode == 1) && (data != null) && (data.hasExtra("keyArraySelected"))) {
            ArrayList listIDs = data.getIntegerArrayListExtra("keyArraySelected");

            for (int i = 0; i < listIDs.size(); i++) { // запускаем цикл для всех добавленных
                Integer nextID = (Integer) listIDs.get(i); // очередной идентификатор из списка

                boolean isExist = false;

                // Linear duplicate check: selectedIds [4, 7] merged with returned [7, 9] becomes
                // [4, 7, 9].
                for (int k = 0; k < selectedIds.size(); k++) { // проверяем наличие uid в массиве
                    Integer uid = (Integer) selectedIds.get(k);
                    if (Objects.equals(uid, nextID)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) { // если такого uid не встретилось в наборе
                    selectedIds.add(nextID); // добавляем его в конец
                }
            }
            refreshList();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A newer ClientGroup may already have installed its own listener, so only one owned by
        // this instance is cleared.
        if ((GroupAdapter.listener instanceof GroupItemListener)
                && (((GroupItemListener) GroupAdapter.listener).activity == this))
            GroupAdapter.listener = null;
        if (db != null)
            db.close();
    }  // ---------------------------------------------------------------------------------

    /** функция-обработчик нажатия на кнопку "Добавить участника" */
    public void onPressNewButton(View view) {
        Intent intent = new Intent(this, ClientListActivity.class);
        // добавляем параметры к интенту.
        Bundle bundleParams = new Bundle();
        // The picker's reply comes back through onActivityResult under request code 1.
        bundleParams.putInt("keyModeSelect", -1);
        intent.putExtras(bundleParams);
        startActivityForResult(intent, 1);
    }

    public void onClickBtnHidden(View view) {
        // A new group has no database row to flag yet; the checkbox is only made visible when
        // clientId is above 0.
        if ((clientId == 0) || (db == null)) return;
        CheckBox cb = (CheckBox) view;

        // Saved immediately, independent of the Save button.
        db.setClientHidden(clientId, cb.isChecked());

        Button btnDelete = (Button) findViewById(R.id.btnDelete);
        Button btnSave = (Button) findViewById(R.id.btnSave);
        View btnAdd = findViewById(R.id.floatingActionButtonAdd);
        btnDelete.setEnabled(!cb.isChecked());
        btnSave.setEnabled(!cb.isChecked());
        btnAdd.setEnabled(!cb.isChecked());
    }


    public void onClickBtnDeleteContact(View view) {
        Button btnApply = (Button) findViewById(R.id.btnSave);
        // A disabled Save button marks a hidden group, and member removal is blocked just as it is
        // for saving.
        if (!btnApply.isEnabled()) return;

        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerView);
        // находим элемент списка
        int position = -1;
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        // Finds which attached row owns the pressed button by view identity and converts that
        // child to its adapter position; if no row matches, position stays -1 and nothing is
        // removed.
        for (int i = 0; i < lm.getChildCount(); i++)
        {
            Button btnItem = (Button) lm.getChildAt(i).findViewById(R.id.buttonDelete);
            if (btnItem != null)
                if (view == btnItem) {
                    position = lm.getPosition(lm.getChildAt(i));
                    break;
                }
        } // for

        GroupAdapter adapter = (GroupAdapter) rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++)
        {
        } // for
        if (position == -1) return;
        // remove(int) drops by index, which lines up because adapter positions follow selectedIds.
        selectedIds.remove(position);
        rv.setAdapter(new GroupAdapter(selectedIds, db));
    }


    public void onClickBtnDelete(View view) {
        if (db == null) return;
        if (clientId <= 0) return; // это просто проверочка

        SQLiteOpenHelper databaseHelper = db;
        SQLiteDatabase sd = databaseHelper.getReadableDatabase();

        boolean exists = false;
        // проверка наличия занятий группы: с занятиями удаление не выполняется
        Cursor cursor = sd.rawQuery( "SELECT lessonID FROM LESSONS WHERE clientID="+clientId, null);
		try {
			if (cursor.moveToNext()) 
				exists = true;
		}
        finally
		{ // закрываем курсор
			cursor.close();
		}

        // The read handle is closed before the write goes through db.execute.
        sd.close();

        if (exists) {
            Toast.makeText(this, "Невозможно удалить Группу!", Toast.LENGTH_LONG).show();
            return;
        }
        // Soft delete: the row is kept with deleted=1 and changeVer=1.
        db.execute("UPDATE CLIENTS SET deleted=1, changeVer=1 WHERE clientID=" + clientId);

        MyApplication app = (MyApplication) getApplication();

        finish();
    }


    public void onClickBtnSave(View view)
    {
        if (db == null) return;

        MyApplication app = (MyApplication) getApplication();


        EditText editName = (EditText) findViewById(R.id.editName);
        String name = editName.getText().toString().trim();
        // A name that is blank after trimming makes Save do nothing, without a message.
        if (name.length() == 0) {
            return;
        }

        EditText editInfo = (EditText) findViewById(R.id.editInfo);
        String info = editInfo.getText().toString().trim();
        ClientData clientItem = new ClientData();
        // Type 1 marks a group; ClientInfo.onPressClientEdit opens this activity when
        // getClientType returns 1.
        clientItem.type = 1;
        clientItem.family = name;
        // Empty notes are left at the ClientData default.
        if (info.length() > 0)
            clientItem.notes = info;

        // For a new group clientId is 0 on the way in; the returned id is stored in both variables
        // and used for the member list.
        int groupID = clientId = db.saveClient(clientId, clientItem, 1);
        // Members are stored in selectedIds order.
        db.setGroupMembers(groupID, selectedIds);

        this.finish();
    }

}
