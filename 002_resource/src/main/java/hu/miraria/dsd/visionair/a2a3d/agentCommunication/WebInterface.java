/*
 * Wraps an embedded Jetty server whose single servlet context sends every path to RESTEasy. It
 * also keeps the remote-triggered event sources that agent messages are delivered to.
 */
package hu.miraria.dsd.visionair.a2a3d.agentCommunication;

import hu.miraria.dsd.visionair.a2a3d.agentCommunication.resource.EventSourceResource;
import hu.miraria.dsd.visionair.a2a3d.agentCommunication.resource.RemoteEvent;
import hu.miraria.dsd.visionair.a2a3d.agentCommunication.resource.ServiceMessage;
import hu.miraria.dsd.visionair.a2a3d.eventSources.RemoteTriggeredEventSource;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;
import org.jboss.resteasy.plugins.server.servlet.ResteasyBootstrap;

/**
 * The agent's web interface: an embedded Jetty serving the agent's REST resources, and the event
 * sources subscribed for agent messages.
 */
public class WebInterface
{
    private final Server server;

    /**
     * Copy-on-write, so an iterator sees a snapshot and a subscribe during iteration does not
     * disturb it.
     */
    private final List<RemoteTriggeredEventSource> subscribers = new CopyOnWriteArrayList<RemoteTriggeredEventSource>();

    public WebInterface ( int port )
    {
        server = new Server( port );
        ServletContextHandler context = new ServletContextHandler( ServletContextHandler.NO_SESSIONS );
        // RESTEasy creates these resource classes itself from the comma-separated names, so a new
        // resource must be listed here to be served.
        context.setInitParameter( "resteasy.resources", EventSourceResource.class.getName() + ","
                + RemoteEvent.class.getName() + "," + ServiceMessage.class.getName() );
        context.addEventListener( new ResteasyBootstrap() );
        context.addServlet( HttpServletDispatcher.class, "/*" );
        server.setHandler( context );
    }

    public void subscribeForAgentMessages ( RemoteTriggeredEventSource source )
    {
        subscribers.add( source );
    }

    public Iterator<RemoteTriggeredEventSource> subscribedForAgentMessagesIterator ()
    {
        return subscribers.iterator();
    }

    public void start () throws Exception
    {
        server.start();
    }

    public void join () throws InterruptedException
    {
        // Blocks the caller until the server stops, which is how A2A3D.main keeps the agent
        // running.
        server.join();
    }

    public void stop ()
    {
        try {
            server.stop();
        } catch ( Exception e ) {
            // Wrapped as an unchecked exception so callers of stop need no throws clause.
            throw new IllegalStateException( e );
        }
    }
}
