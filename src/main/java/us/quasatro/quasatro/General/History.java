/*
 * Undo stack with a movable cursor: position counts the applied states, and push cuts off anything
 * beyond it. undo and redo move the cursor one step and call the state's own undo or redo. Every
 * method locks the object.
 */
package us.quasatro.quasatro.General;

import java.util.ArrayList;

import us.quasatro.quasatro.Canvas.StateBase;

/**
 * The undo history of the session: states up to the current position are applied; those after it
 * can be redone until the next push. Each state holds what was there before its edit.
 */
public class History
{
    /**
     * Most steps kept; the oldest go first (states may hold full-size images).
     */
    private static final int MAX_DEPTH = 20;

    private final ArrayList<StateBase> states = new ArrayList<>();
    /**
     * Always within 0..states.size(); states below it are applied.
     */
    private int position;

    //===== API ===================================
    /**
     * Drops the redo tail, then appends state as the newest applied step.
     */
    public synchronized void push(StateBase state)
    {
        while (states.size() > position)
        {
            states.remove(states.size() - 1);
        }

        states.add(state);
        ++position;

        // Trims from the front: with 20 states at position 20, a push gives 21 and 21, then drops
        // the oldest to return to 20 and 20.
        while (states.size() > MAX_DEPTH)
        {
            states.remove(0);
            --position;
        }
    }

    public synchronized void undo()
    {
        if (position > 0)
        {
            // Moves back first, so the state just below the old position is the one undone.
            states.get(--position).undo();
        }
    }

    public synchronized void redo()
    {
        if (position < states.size())
        {
            // The state at position is the next one to reapply; the cursor moves past it
            // afterwards.
            states.get(position++).redo();
        }
    }

    /**
     * Nothing to redo.
     */
    public synchronized boolean isTop()
    {
        return position == states.size();
    }

    /**
     * Nothing to undo.
     */
    public synchronized boolean isEmpty()
    {
        return 0 == position;
    }

    public synchronized void clear()
    {
        states.clear();
        position = 0;
    }
}
