/*
 * Runs the listener's fragment applyFunction on a background thread, then on the UI thread commits
 * the resulting state to the application history and navigates back with POP_OFF. The typed
 * helpers runFilter and commitResult do the work, and the raw AsyncTask overrides only forward to
 * them.
 */
package com.mibenex.blurphoto.blurpics;

import android.os.AsyncTask;

import us.quasatro.quasatro.Canvas.StateBase;
import us.quasatro.quasatro.General.QuasatroApplication;

class ApplyFilterTask
        extends AsyncTask
{
    final ApplyFilterListener listener;

    ApplyFilterTask(ApplyFilterListener listener)
    {
        this.listener = listener;
    }

    protected StateBase runFilter(Void... task)
    {
       return listener.fragment.applyFunction();
    }

    protected void commitResult(StateBase result)
    {
        super.onPostExecute(result);

        try
        {
            QuasatroApplication.get().commitToHistory(result);
            // Navigation runs only after commitToHistory returns without throwing.
            listener.fragment.communicator.navigate(null, HistoryMode.POP_OFF, null);
        } catch (Exception e)
        {

        }
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        return runFilter();
    }

    @Override
    protected void onPostExecute(Object o)
    {
        commitResult((StateBase)o);
    }
}
