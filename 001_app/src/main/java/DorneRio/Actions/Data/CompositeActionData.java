/*
 * Holds the settings of a composite action, meaning an ordered list of child actions that are
 * stored, indexed and validated as one unit. The list lives in an ActionListContainer, whose
 * parseItem turns each stored item string back into an Action. getIndexedFields and validate both
 * walk that same list in order. getIndexedFields tags each child's data fields with the child's
 * position. validate merges the children's validation failures into one message.
 */
package DorneRio.Actions.Data;

import DorneRio.BaseClasses.Action;
import DorneRio.BaseClasses.ActionData;
import DorneRio.BaseClasses.CommonUtils;
import DorneRio.BaseClasses.ListContainer;
import DorneRio.BaseClasses.ValidationResult;
import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import java.util.ArrayList;

public class CompositeActionData extends ActionData
{
//=================================================================================================================
	public ActionListContainer actions = null;

//=================================================================================================================
	public CompositeActionData()
	{
		// The container starts empty rather than null, so a new instance reaches validate and
		// fails there on the size check.
		actions = new ActionListContainer();
	}
	
//=================================================================================================================
	@Override
	protected ArrayList<FieldDescriptor> getFieldDescriptors()
	{
		ArrayList<FieldDescriptor> toList = new ArrayList<>();
		
		toList.add( new FieldDescriptor( "actions", R.string.data_field_desc_composite_action_data_actions, R.string.data_field_display_name_composite_action_data_actions ) );
		
		return toList;
	}

//=================================================================================================================
	@Override
	public Integer getIconResId() {
		return R.drawable.ic_action_composite;
	}
	
//=================================================================================================================
	@Override
	public Integer getHelpMessageResId()
	{
		// A custom build returns null, so no help message is shown. getDisplayNameResId below
		// follows the same rule for the display name.
		return VersionConfig.isCustomBuild() ? null : R.string.data_help_message_composite_action;
	}
	
//=================================================================================================================
	@Override
	public String[] getHelpUrls()
	{
		return new String[] {
								CommonUtils.getString( R.string.data_help_message_composite_action_url )
		};
	}
	
//=================================================================================================================
	@Override
	public Integer getDisplayNameResId()
	{
		return VersionConfig.isCustomBuild() ? null : R.string.action_display_name_composite_action;
	}
	
//=================================================================================================================
	@Override
	protected ArrayList<DataFieldMeta> getIndexedFields()
	{
		ArrayList<DataFieldMeta> toList = new ArrayList<>();
		
		// The loop flattens the fields of all children into one list and tags each field with its
		// child's index i. For example, with children 0 (two fields), 1 (null data) and 2 (one
		// field), the result is three entries with indexes 0, 0 and 2. A child that contributes
		// nothing still uses up its index.
		for ( int i = 0; i < actions.size(); i++ )
		{
			// The cast relies on each element being an Action, which is what parseItem produces
			// for items read from a string.
			Action loAction = (Action) actions.get( i );
			
			ActionData loActionData = loAction.getData();
			if ( loActionData != null )
			{
				ArrayList<DataFieldMeta> loFieldMetas = loActionData.getDataFields();
				if ( loFieldMetas != null )
				{
					if ( loFieldMetas.size() > 0 )
					{
						for ( DataFieldMeta loField : loFieldMetas )
						{
							toList.add( new IndexedDataField( loField, i ) );
						}
					}
				}
			}
		}
		
		return toList;
	}
	
//=================================================================================================================
	public static class ActionListContainer extends ListContainer
	{
		private static final long serialVersionUID = 1L;
		
		public ActionListContainer()
		{
			super( true );
		}
		
		@Override
		protected Object parseItem( String isContainerItemDataString )
		{
			// Each serialized item is rebuilt through Action.createFromString, so the container's
			// elements are Action objects.
			return Action.createFromString( isContainerItemDataString );
		}
		
	}
	
//=================================================================================================================
	@Override
	public ValidationResult validate()
	{
		// A null list and an empty list both fail with the same "select at least one action"
		// message, before any child is checked.
		if ( actions == null )
		{
			return new ValidationResult( false, false, R.string.must_select_at_least_one_action );
		}
		
		boolean itbAllValid = true;
		String itsValidationMessage = "";
		
		if ( actions == null )
		{
			return new ValidationResult( false, false, R.string.must_select_at_least_one_action );
		}
		
		if ( actions.size() == 0 )
		{
			return new ValidationResult( false, false, R.string.must_select_at_least_one_action );
		}
		
		// A child whose data is null, or whose validate returns null, is skipped, and it counts as
		// valid.
		for ( Object loActionObject : actions )
		{
			Action loActionHolder = (Action) loActionObject;
			ActionData loActionData = loActionHolder.getData();
			
			if ( loActionData != null )
			{
				ValidationResult loValidationResult = loActionData.validate();
				
				if ( loValidationResult != null )
				{
					if ( ! loValidationResult.isValid )
					{
						itbAllValid = false;
						
						if ( itsValidationMessage.length() > 0 )
						{
							// Failures are joined as "name: message" entries separated by ";\n".
							// For example, two failing children give "A: m1;\nB: m2".
							itsValidationMessage += ";\n";
						}
						itsValidationMessage += loActionHolder.getDisplayName() + ": " + loValidationResult.message;
					}
				}
			}
		}
		
		// The result is valid whenever no child reported invalid, including when every child was
		// skipped.
		if ( itbAllValid )
		{
			return ValidationResult.createValid();
		}
		
		return new ValidationResult( false, itsValidationMessage );
	}
	
}
