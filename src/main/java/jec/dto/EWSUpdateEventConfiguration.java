package jec.dto;

/**
 * <p>Title: EWSUpdateEventConfiguration</p>
 * <p>Description: A class used to store the configuration for a save event.</p>
 * <p>SeeAlso: jec.dto.EWSUpdateConfiguration</p>
 *
 */


public class EWSUpdateEventConfiguration extends EWSUpdateConfiguration  {
    
    
    /**
     * Values for the type passed to the constructors, where they are stored in the inherited type
     * field.
     */
    public static int APPEND_ATTENDEES = 0;
    public static int SET_ATTENDEES = 1;
    
    
    
    /* Possible Send Meeting Invitations or Cancellations elements */
    public static final String SEND_MEETING_INVITATIONS_OR_CANCELLATIONS_SendToAllAndSaveCopy			= "SendToAllAndSaveCopy";
    public static final String SEND_MEETING_INVITATIONS_OR_CANCELLATIONS_SendToNone					= "SendToNone";
    public static final String SEND_MEETING_INVITATIONS_OR_CANCELLATIONS_SendOnlyToAll				= "SendOnlyToAll";
    public static final String SEND_MEETING_INVITATIONS_OR_CANCELLATIONS_SendOnlyToChanged			= "SendOnlyToChanged";
    public static final String SEND_MEETING_INVITATIONS_OR_CANCELLATIONS_SendToChangedAndSaveCopy	= "SendToChangedAndSaveCopy";
    
    /**
     * The no-argument constructor relies on this initializer alone, so every instance starts as
     * SendToAllAndSaveCopy.
     */
    private String sendMeetingInvitationsOrCancellations = SEND_MEETING_INVITATIONS_OR_CANCELLATIONS_SendToAllAndSaveCopy;
    
    // Accessors --------------------------------------------------------------
    
    
    
    
    /**
     * Get the sendMeetingInvitationsOrCancellations.
     * @return The sendMeetingInvitationsOrCancellations to return.
     */
    public String getSendMeetingInvitationsOrCancellations() {
        return sendMeetingInvitationsOrCancellations;
    }
    
    /**
     * Set the sendMeetingInvitationsOrCancellations.
     * @param sendMeetingInvitationsOrCancellations The sendMeetingInvitationsOrCancellations to set.
     */
    public void setSendMeetingInvitationsOrCancellations(String sendMeetingInvitationsOrCancellations) {
        this.sendMeetingInvitationsOrCancellations = sendMeetingInvitationsOrCancellations;
    }
    
    
    /**
     * Constructor.
     */
    public EWSUpdateEventConfiguration() {
        
    }
    
    /**
     * Constructor.
     * @param type The type to use.
     *  
     */
    public EWSUpdateEventConfiguration(int type) {
        super();
        this.type = type;
        // Repeats the field default, so this constructor keeps SendToAllAndSaveCopy even if the
        // initializer changes.
        sendMeetingInvitationsOrCancellations = SEND_MEETING_INVITATIONS_OR_CANCELLATIONS_SendToAllAndSaveCopy;
    }
    
      /**
     * Constructor.
     * @param type The type to use.
     * @param sendMeetingInvitationsOrCancellations The sendMeetingInvitationsOrCancellations to use.
     */
    public EWSUpdateEventConfiguration(int type, String sendMeetingInvitationsOrCancellations) {
        super();
        this.type = type;
        // Stored as given with no check against the constants above. Null is kept.
        this.sendMeetingInvitationsOrCancellations = sendMeetingInvitationsOrCancellations;
    }
}
