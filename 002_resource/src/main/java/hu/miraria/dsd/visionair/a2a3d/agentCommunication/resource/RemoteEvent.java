/*
 * Receives remote event notifications by POST and passes the message on to the event sources that
 * have subscribed through the agent's web interface. The msg and event values are read as query
 * parameters, not from the form body the method declares it consumes. Only msg is passed on, while
 * event is just logged. The caller always gets an OK reply, whether or not any source was
 * notified.
 */
package hu.miraria.dsd.visionair.a2a3d.agentCommunication.resource;

import hu.miraria.dsd.visionair.a2a3d.A2A3D;
import hu.miraria.dsd.visionair.a2a3d.agentCommunication.AgentResponseString;
import hu.miraria.dsd.visionair.a2a3d.eventSources.RemoteTriggeredEventSource;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/remoteEvent")
@Produces ("application/json;charset=UTF-8")
public class RemoteEvent {
    @Context
    private HttpServletRequest request;
    
    private static Logger logger = LoggerFactory.getLogger( RemoteEvent.class );
    
    /**
     * Handles incoming event notification 
     * 
     * @param msg the message content
     * @param eventString the event ID
     * 
     * @return an "OK" response
     */
    @POST
    @Path("/")
    @Consumes (MediaType.APPLICATION_FORM_URLENCODED)
    public AgentResponseString incomingEventHandle (
            @QueryParam( "msg" ) String msg ,
            @QueryParam( "event" ) String eventString ,
            @Context HttpServletResponse response )    
    {
        
        
        request.getParameterMap();
        
        logger.debug( "incomingEventHandle is running" );
        logger.debug( "msg:" + msg );
        logger.debug( "eventString:" + eventString );
        
        
        // Each subscribed source receives the same msg in turn; with no subscribers the loop does
        // nothing and the reply is still OK.
        Iterator<RemoteTriggeredEventSource> esIterator = A2A3D.instance.webInterface.subscribedForAgentMessagesIterator();
        
        while ( esIterator.hasNext() ){
            RemoteTriggeredEventSource rtes = esIterator.next();
            rtes.remoteMessage(msg);
        }   // the end of list iteration
        
        AgentResponseString retval = new AgentResponseString();
        retval.content = "OK";
        return retval;
    }
}
