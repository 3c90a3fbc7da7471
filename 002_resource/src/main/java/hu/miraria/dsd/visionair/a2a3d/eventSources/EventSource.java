package hu.miraria.dsd.visionair.a2a3d.eventSources;

/**
 * A source of events the agent knows by its id.
 */
public class EventSource
{
    private final String id;

    public EventSource ( String id )
    {
        this.id = id;
    }

    public String getId ()
    {
        return id;
    }
}
