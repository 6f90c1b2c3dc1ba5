// Stand-in for the card-list library's card with a list of rows, written from its callers.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	private i header;
	private List<c> rows;
	private boolean shadow = true;

	public a_2(Context context) {
		super(context);
	}

	/** The header. */
	protected abstract i a();

	/** Sets the card up. */
	protected abstract void b();

	/** The rows. */
	protected abstract List<c> c();

	/** Fills a row's view and returns it. */
	public abstract View a(c row, View rowView);

	/** The row layout's id. */
	public abstract int d();

	/** Whether the card casts a shadow. */
	public void a(boolean shadow) {
		this.shadow = shadow;
	}

	/** Builds the card: its header, its set-up, then its rows. */
	public void A() {
		header = a();
		b();
		rows = c();
	}

	public i getHeader() {
		return header;
	}

	public List<c> getRows() {
		return rows;
	}

	public boolean hasShadow() {
		return shadow;
	}

	/** A row. */
	public interface c {
		d getOnItemClickListener();
	}

	/** What a tap on a row does. */
	public interface d {
		void a(c row);
	}

	/** A plain row. */
	public static class a_3 implements c {
		private d listener;

		/**
		 * The card argument is dropped here, whereas the library's default row keeps it as its
		 * parent card.
		 */
		public a_3(b_2 card) {
		}

		public void a(d listener) {
			this.listener = listener;
		}

		@Override
		public d getOnItemClickListener() {
			return listener;
		}
	}
}
