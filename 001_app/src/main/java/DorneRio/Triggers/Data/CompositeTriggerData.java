/*
 * Holds the child triggers of a composite trigger and builds its editable fields and its
 * validation from each child's action data. The triggers list is a TriggerListContainer, which
 * rebuilds each stored item from a string through Trigger.fromString. createDataFieldMetas
 * flattens the field metas of every child into one list and wraps each one with the child's
 * position, so a field can be traced back to its trigger. validate checks only enabled children
 * and gathers every failure into one message rather than stopping at the first.
 */
package DorneRio.Triggers.Data;

import DorneRio.BaseClasses.ActionData;
import DorneRio.BaseClasses.DorneRioUtils;
import DorneRio.BaseClasses.ListContainer;
import DorneRio.BaseClasses.Trigger;
import DorneRio.BaseClasses.ValidationResult;
import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import java.util.ArrayList;

/**
 * Abstract base: concrete composite types extend it and inherit the child-trigger handling,
 * starting from an empty list made in the constructor.
 */
public abstract class CompositeTriggerData extends ActionData {
	public TriggerListContainer triggers = null;
	
	public CompositeTriggerData() {
		triggers = new TriggerListContainer();
	}	

	@Override
	protected ArrayList<FieldDescriptor> getFieldDescriptors() {
		ArrayList<FieldDescriptor> fieldDescriptors = new ArrayList<ActionData.FieldDescriptor>();
		// Only the list itself is described here; the fields of the child triggers are exposed
		// through createDataFieldMetas instead.
		fieldDescriptors.add(new FieldDescriptor("triggers", R.string.data_field_desc_composite_trigger_data_triggers, R.string.data_field_display_name_composite_trigger_data_triggers ));
		return fieldDescriptors;
	}
	
	@Override
	public Integer getHelpMessageResId() {
        // The restricted version gets no help message (null).
        return (VersionConfig.isRestrictedVersion() ? null : R.string.data_help_message_composite_trigger);
	}
	
	@Override
	public String[] getHelpUrls() {
		return new String[] { DorneRioUtils.getString( R.string.data_help_message_composite_trigger_url) };
	}
	
	@Override
	protected ArrayList<DataFieldMeta> createDataFieldMetas() {
		ArrayList<DataFieldMeta> dataFieldMetas = new ArrayList<ActionData.DataFieldMeta>();
		for( int i = 0 ; i < triggers.size() ; i++ ) {
		    // Items are cast to Trigger because the container's parseItem produces Trigger
		    // objects.
		    ActionData data = ((Trigger) triggers.get(i)).getActionData(); 
		    if( data != null ) {
    		    ArrayList<DataFieldMeta> dataMetas = data.getDataFieldMetas();
    		    // A child with no action data or no metas adds nothing, but i still advances, so
    		    // the index always matches the position in triggers, not in the result.
    		    if( dataMetas != null && dataMetas.size() > 0 ) {
    		        for( DataFieldMeta meta : dataMetas ) {
    		            // Each meta is tagged with its trigger's position; for example, all fields
    		            // of the second trigger get index 1.
    		            dataFieldMetas.add( new IndexedDataField(meta, i) );
    		        }
    		    }
		    }
		}
		return dataFieldMetas;
	}
	
	@Override
	public ValidationResult validate() {
		if( triggers == null )
			return new ValidationResult(false, false, R.string.must_select_at_least_one_trigger);
		
		if( triggers != null ) {
			if( triggers.size() == 0 )
				return new ValidationResult(false, false, R.string.must_select_at_least_one_trigger);  
			
			boolean success = true;
			String reason = "";
			// The loop runs to the end so that every failing enabled trigger is reported, not only
			// the first.
			for( Object item : triggers ) {
				Trigger t = (Trigger) item;
				// no need to validate disabled triggers
				if( !t.isEnabled() )
					continue;
				
				if( t.getActionData() != null ) {
				    ValidationResult vr = t.getActionData().validate();
				
    				if( !vr.valid ) {
    					// Entries are joined with ";" and a newline; for example, failures in
    					// triggers A and B give "A: msg;\nB: No data to validate".
    					if( reason.length() > 0 )
    						reason = reason + ";\n";
    					reason = new StringBuilder(reason).append(t.getName()).append(": ").append(vr.message).toString();
    					success = false;  
    				}
				} else {
				    // An enabled trigger with no action data counts as a failure, since there is
				    // nothing to check.
				    if( reason.length() > 0 )
                        reason = reason + ";\n";
                    reason = new StringBuilder(reason).append(t.getName()).append(": No data to validate").toString();
				    success = false;
				}
			}
			
			// If every trigger is disabled, nothing is checked and success stays true.
			if( success == true ) {
				return ValidationResult.success();
			} else {
				// Builds the result from the assembled text message rather than from a string
				// resource.
				return new ValidationResult(false, reason); 
			}
		}
		
		return new ValidationResult(false, false, R.string.must_select_at_least_one_trigger);  
	}	
	
	public static class TriggerListContainer extends ListContainer {
		private static final long serialVersionUID = 1L;

		public TriggerListContainer() {
			super(false);
		}

		@Override
		protected Object parseItem(String item) {
			// Rebuilds each stored string into a Trigger when the list is loaded.
			return Trigger.fromString(item);
		}
	}
}
