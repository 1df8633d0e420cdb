package com.bridalor.crt.data;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Database viewer for CRT.db: runs the SQL typed in and lists the result rows, through
 * CRTDBHelper.getData.
 */
public class AndroidDatabaseManager extends AppCompatActivity implements View.OnClickListener
{
	private EditText query;
	private TextView message;
	private TextView result;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("Database");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		query = new EditText(this);
		query.setText("SELECT name FROM sqlite_master WHERE type = 'table'");
		layout.addView(query);

		Button run = new Button(this);
		run.setText("Run");
		run.setOnClickListener(this);
		layout.addView(run);

		message = new TextView(this);
		layout.addView(message);

		result = new TextView(this);
		result.setTypeface(android.graphics.Typeface.MONOSPACE);
		HorizontalScrollView horizontal = new HorizontalScrollView(this);
		horizontal.addView(result);
		ScrollView vertical = new ScrollView(this);
		vertical.addView(horizontal);
		layout.addView(vertical);

		setContentView(layout);
		onClick(run);
	}

	@Override
	public void onClick(View v)
	{
		ArrayList<Cursor> cursors = new CRTDBHelper(this).getData(query.getText().toString());
		Cursor messageCursor = cursors.get(1);
		messageCursor.moveToFirst();
		message.setText(messageCursor.getString(0));

		// getData leaves the result cursor on its first row, and returns none for no rows.
		Cursor c = cursors.get(0);
		StringBuilder sb = new StringBuilder(android.text.TextUtils.join(" | ", c == null ? new String[0] : c.getColumnNames()));
		if (c != null)
		{
			do
			{
				sb.append('\n');
				for (int i = 0; i < c.getColumnCount(); i++)
				{
					sb.append(i == 0 ? "" : " | ").append(c.getType(i) == Cursor.FIELD_TYPE_BLOB ? "(blob)" : c.getString(i));
				}
			} while (c.moveToNext());
			c.close();
		}
		result.setText(sb.toString());
	}
}
