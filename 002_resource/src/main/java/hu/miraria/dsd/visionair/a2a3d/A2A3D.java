package hu.miraria.dsd.visionair.a2a3d;

import hu.miraria.dsd.visionair.a2a3d.agentCommunication.WebInterface;
import hu.miraria.dsd.visionair.a2a3d.eventSources.EventSource;
import hu.miraria.dsd.visionair.a2a3d.eventSources.RemoteTriggeredEventSource;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The A2A3D agent: its event sources, keyed by id, and the web interface that serves them.
 * Started as: A2A3D &lt;port&gt; &lt;remote-triggered event source id&gt;...
 */
public class A2A3D
{
    private static Logger logger = LoggerFactory.getLogger( A2A3D.class );

    /** The running agent, read by the REST resources. */
    public static A2A3D instance;

    public WebInterface webInterface;

    private final Map<String, EventSource> eventSourceMap = new LinkedHashMap<String, EventSource>();

    public A2A3D ( int port, String... remoteEventSourceIds )
    {
        webInterface = new WebInterface( port );
        for ( String id : remoteEventSourceIds ) {
            RemoteTriggeredEventSource source = new RemoteTriggeredEventSource( id );
            eventSourceMap.put( id, source );
            webInterface.subscribeForAgentMessages( source );
        }
    }

    public static A2A3D getInstance ()
    {
        return instance;
    }

    public Map<String, EventSource> getEventSourceMap ()
    {
        return eventSourceMap;
    }

    /** Stops the web interface; with it the agent ends. */
    public static void stop ()
    {
        logger.info( "stopping the agent" );
        instance.webInterface.stop();
    }

    public static void main ( String[] args ) throws Exception
    {
        instance = new A2A3D( Integer.parseInt( args[0] ), Arrays.copyOfRange( args, 1, args.length ) );
        instance.webInterface.start();
        logger.info( "the agent is listening on port " + args[0] );
        instance.webInterface.join();
    }
}   // the end of A2A3D class
