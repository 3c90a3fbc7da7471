package hu.miraria.dsd.visionair.a2a3d.agentCommunication;

/**
 * A text answer of the agent, written as {"content":"..."}.
 */
public class AgentResponseString
{
    public String content;
}
