/*
 * A raw ArrayList of attendees that records, as items go in through add(Object), whether any
 * required or optional attendee has been seen.
 */
package jec.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class AttendeeList  extends ArrayList implements Serializable{
private boolean requiredPresent = false;
private boolean optionalPresent = false;

public boolean hasRequired(){
	return this.requiredPresent;
}
public boolean hasOptional(){
	return this.optionalPresent;
}

/**
 * Casts each element to ExchangeEventAttendeeDTO, so another type or null throws before the item
 * is stored. The flags are only ever set, never cleared.
 */
@Override
public boolean add(Object o) {
	// attendee type 1 = required, 3 = optional
	if (((ExchangeEventAttendeeDTO)o).getType()==ExchangeEventAttendeeDTO.ATTENDEE_TYPE_REQUIRED){
		this.requiredPresent = true;
	}
	if (((ExchangeEventAttendeeDTO)o).getType()==ExchangeEventAttendeeDTO.ATTENDEE_TYPE_OPTIONAL){
		this.optionalPresent = true;
	}
	return super.add(o);
}



}
