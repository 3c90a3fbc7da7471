package hu.miraria.dsd.visionair.a2a3d.eventSources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An event source triggered from outside: it keeps the last agent message it received.
 */
public class RemoteTriggeredEventSource extends EventSource
{
    private static Logger logger = LoggerFactory.getLogger( RemoteTriggeredEventSource.class );

    private String lastMessage;

    public RemoteTriggeredEventSource ( String id )
    {
        super( id );
    }

    public String getLastMessage ()
    {
        return lastMessage;
    }

    public void remoteMessage ( String msg )
    {
        logger.info( getId() + " received: " + msg );
        lastMessage = msg;
    }
}
