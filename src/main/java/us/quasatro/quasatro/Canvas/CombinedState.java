/*
 * Groups several undo steps into one, so a compound edit undoes and redoes as a unit. The children
 * keep their own snapshots, and the group only fixes the order in which they run.
 */
package us.quasatro.quasatro.Canvas;

import java.util.ArrayList;

/**
 * An ordered list of states applied as one step: undo runs the children in reverse order, redo in
 * order.
 */
public class CombinedState extends StateBase
{
    private final ArrayList<StateBase> states = new ArrayList<>();

    //===== CONSTRUCTORS ==========================
    public CombinedState()
    {
    }

    //===== API ===================================
    public void append(StateBase state)
    {
        // A null state is dropped, so callers may pass an optional step without checking it.
        if (null != state)
        {
            states.add(state);
        }
    }

    @Override
    public void undo()
    {
        // Reverse order unwinds later changes first, so each child undoes from the state it
        // recorded.
        for (int i = states.size() - 1; i >= 0; --i)
        {
            states.get(i).undo();
        }
    }

    @Override
    public void redo()
    {
        for (StateBase state : states)
        {
            state.redo();
        }
    }
}
