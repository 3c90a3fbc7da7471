/*
 * Exposes the agent's event sources over HTTP as JSON. One GET returns the whole map held by the
 * A2A3D singleton, and the other looks up a single entry by its key in that same map. Neither
 * method keeps state of its own, so each call reads the singleton afresh.
 */
package hu.miraria.dsd.visionair.a2a3d.agentCommunication.resource;

import hu.miraria.dsd.visionair.a2a3d.A2A3D;
import hu.miraria.dsd.visionair.a2a3d.eventSources.EventSource;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/eventSources")
@Produces ("application/json;charset=UTF-8")

public class EventSourceResource 
{
    private static Logger logger = LoggerFactory.getLogger ( EventSourceResource.class );
    
    
    public EventSourceResource () {}
    
    @GET
    @Path("/")
    public Object getEventSourceListResource (@Context HttpServletResponse response )
    {
        logger.debug( "getEventSourceListResource is running" );
        
        final A2A3D instance = A2A3D.getInstance();
        
        return instance.getEventSourceMap ();
    }   // the end of getEventSourceListResource method
    
    
    @GET
    @Path("/{eventSourceId}")
    public EventSource getEventSourceResource (  
            @PathParam( "eventSourceId" ) String eventSourceId ,
            @Context HttpServletResponse response  )
    {
        logger.debug("getEventSourceResource is running: " + eventSourceId);
        
        final A2A3D instance = A2A3D.getInstance();
        
        // An unknown id makes get return null, which JAX-RS sends back as an empty response rather
        // than an error.
        return instance.getEventSourceMap().get(eventSourceId);
    }   // the end of getEventSourceResource method
    
}   // the end of EventSourceResource class
