package valvadex.agent;

/** The agent's start. */
public class JavaAgent {
}
